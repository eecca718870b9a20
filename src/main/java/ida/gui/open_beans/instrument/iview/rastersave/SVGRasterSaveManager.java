/*
 * Turns an SVG DOM document into a JPEG or PNG file. The first saveRaster opens the matching
 * settings dialog and turns the confirmed values into Batik transcoding hints. It then calls the
 * second saveRaster, which transcodes into a temporary file. That overload can also crop the
 * temporary file to the drawn area, found by getCropRect, and then moves the result over the
 * destination. The helpers isBorder, normRect, initRect and cropImage support the cropping.
 */
package ida.gui.open_beans.instrument.iview.rastersave;

import ida.base.IDAStringOperations;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.ImageTranscoder;
import org.apache.batik.transcoder.image.JPEGTranscoder;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SVGRasterSaveManager {
    private static final Logger log = Logger.getLogger(SVGRasterSaveManager.class);

    /**
     * The extension is matched case-insensitively. JPEG and JPG use the JPEG branch and PNG the
     * PNG branch. Any other extension returns without writing anything. If a dialog is cancelled,
     * the method also returns and the file stays as it was.
     */
    public void saveRaster(Document svgDoc, File destFile, String ext) throws Exception {
        if (ext.equalsIgnoreCase("JPEG") || ext.equalsIgnoreCase("JPG")) {
            JPEGTranscoder t = new JPEGTranscoder();

            JPEGConfig config = JPEGConfigDialog.showJPEGConfigDialog();
            if (config == null) {
                // dialog was cancelled
                return;
            }

            Integer maxSize = config.getPropertyValue(JPEGKeys.size);
            Boolean transparency = config.getPropertyValue(JPEGKeys.transparency);
            // A null transparency counts as false and gets a white background.
            if (transparency == Boolean.TRUE) {
                t.addTranscodingHint(JPEGTranscoder.KEY_FORCE_TRANSPARENT_WHITE, true);
            } else {
                t.addTranscodingHint(JPEGTranscoder.KEY_BACKGROUND_COLOR, Color.white);
            }

            // When no size is stored, the root width and height attributes are passed through
            // IDAStringOperations.filterOutDigits, parsed and multiplied by 10. For example, if
            // the helper yields "300", the hint is 3000.0. Text that does not parse makes parseInt
            // throw.
            if (maxSize == null) {
                Element svgRoot = svgDoc.getDocumentElement();
                String wStr = svgRoot.getAttribute("width");
                String hStr = svgRoot.getAttribute("height");
                int w = Integer.parseInt(IDAStringOperations.filterOutDigits(wStr));
                int h = Integer.parseInt(IDAStringOperations.filterOutDigits(hStr));

                t.addTranscodingHint(JPEGTranscoder.KEY_MAX_WIDTH, (float) (w * 10));
                t.addTranscodingHint(JPEGTranscoder.KEY_HEIGHT, (float) (h * 10));
            } else {
                // The one size value is used as both the max width and the height. For example,
                // 1500 gives 1500.0 for both.
                t.addTranscodingHint(JPEGTranscoder.KEY_MAX_WIDTH, maxSize.floatValue());
                t.addTranscodingHint(JPEGTranscoder.KEY_HEIGHT, maxSize.floatValue());
            }

            Boolean crop = config.getPropertyValue(JPEGKeys.crop);
            if (crop == null) {
                crop = false;
            }

            Float quality = config.getPropertyValue(JPEGKeys.quality);
            // For example, a stored quality of 1.5 or -0.2 becomes 0.9.
            if (quality == null || quality < 0.0 || quality > 1.0) {
                quality = 0.9f;
            }
            t.addTranscodingHint(JPEGTranscoder.KEY_QUALITY, quality);

            saveRaster(svgDoc, destFile, t, crop);

        } else if (ext.equalsIgnoreCase("PNG")) {
            PNGTranscoder t = new PNGTranscoder();

            PNGConfig config = PNGConfigDialog.showPNGConfigDialog();
            if (config == null) {
                // dialog was cancelled
                return;
            }

            Integer maxSize = config.getPropertyValue(PNGKeys.size);
            Boolean transparency = config.getPropertyValue(PNGKeys.transparency);
            if (transparency == Boolean.TRUE) {
                t.addTranscodingHint(PNGTranscoder.KEY_FORCE_TRANSPARENT_WHITE, true);
            } else {
                t.addTranscodingHint(PNGTranscoder.KEY_BACKGROUND_COLOR, Color.white);
            }

            if (maxSize == null) {
                Element svgRoot = svgDoc.getDocumentElement();
                String wStr = svgRoot.getAttribute("width");
                String hStr = svgRoot.getAttribute("height");
                int w = Integer.parseInt(IDAStringOperations.filterOutDigits(wStr));
                int h = Integer.parseInt(IDAStringOperations.filterOutDigits(hStr));

                t.addTranscodingHint(PNGTranscoder.KEY_MAX_WIDTH, (float) (w * 10));
                t.addTranscodingHint(PNGTranscoder.KEY_HEIGHT, (float) (h * 10));
            } else {
                t.addTranscodingHint(PNGTranscoder.KEY_MAX_WIDTH, maxSize.floatValue());
                t.addTranscodingHint(PNGTranscoder.KEY_HEIGHT, maxSize.floatValue());
            }

            Boolean crop = config.getPropertyValue(PNGKeys.crop);
            if (crop == null) {
                crop = false;
            }

            saveRaster(svgDoc, destFile, t, crop);
        }

    }


    /**
     * Writes to a file named destFile plus ".tmp" and closes the stream before reading the file
     * back. That way cropping sees the full image, and destFile is touched only by the final move,
     * which replaces an existing file.
     */
    public void saveRaster(Document document, File destFile, ImageTranscoder t, boolean crop)
            throws TranscoderException, IOException {
        log.debug("saving svg to " + destFile.getAbsolutePath());
        // Write out the image.
        File wf = new File(destFile.getAbsolutePath() + ".tmp");
        TranscoderInput input = new TranscoderInput(document);
        OutputStream ostream = new FileOutputStream(wf);
        TranscoderOutput output = new TranscoderOutput(ostream);
        t.transcode(input, output);
        // Flush and close the stream.
        ostream.flush();
        ostream.close();
        if (crop) {
            // Crop the temporary file in place.
            BufferedImage image = ImageIO.read(wf);
            Rectangle rect = getCropRect(image);
            // With no crop box, the temporary file is moved over the destination without cropping.
            if (rect != null) {
                BufferedImage done = cropImage(image, rect);
                String dn = destFile.getName();
                // The format name is the text after the last dot of the destination name. A name
                // without a dot yields the whole name, since the index -1 plus 1 is 0.
                ImageIO.write(done, dn.substring(dn.lastIndexOf('.') + 1), wf);
            }
        }
        Files.move(wf.toPath(), destFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Returns the box around all single-colour bounding boxes that are not a near full-image frame
     * (the background), i.e. the extent of the drawing. Returns null when fewer than two colours
     * are found or every box is a frame.
     */
    private Rectangle getCropRect(BufferedImage image) {
        WritableRaster r = image.getRaster();
        // scan the whole image column by column, collecting the bounding box of
        // each pixel color (anti-aliasing gives many colors).
        Map<String, Rectangle> sameColorRectsMap = new HashMap<>();
        for (int x = 0; x < r.getWidth(); x++) {
            for (int y = 0; y < r.getHeight(); y++) {
                // The key is the band values as text, for example "[255, 255, 255, 255]" for four
                // bands, so each different colour gets its own box.
                int[] pixel = new int[r.getNumBands()];
                r.getPixel(x, y, pixel);
                String key = Arrays.toString(pixel);
                Rectangle rect = sameColorRectsMap.get(key);
                if (rect == null) {
                    rect = initRect();
                    sameColorRectsMap.put(key, rect);
                }
                // During the scan, width and height hold the largest x and y seen, not sizes. For
                // example, pixels in columns 3 to 7 give x 3 and width 7.
                rect.x = Math.min(rect.x, x);
                rect.width = Math.max(rect.width, x);
                rect.y = Math.min(rect.y, y);
                rect.height = Math.max(rect.height, y);
            }
        }

        for (Rectangle rect : sameColorRectsMap.values()) {
            // Turns the stored maxima into sizes. For example, width 7 and x 3 become width 4, so
            // the box covers 5 columns once cropImage adds 1.
            normRect(rect);
        }

        if (sameColorRectsMap.size() < 2) {
            // must have at least 2 colors
            return null;
        }

        Rectangle crop = null;
        for (Rectangle rect : sameColorRectsMap.values()) {
            // Boxes that span the whole image, such as the background, are left out. The union of
            // the rest is the drawing's extent.
            if (isBorder(image, rect)) {
                continue;
            }
            crop = crop == null ? rect : crop.union(rect);
        }
        return crop;
    }

    /**
     * Example: in a 100 by 80 image, a box at x 0, y 1 with width 99 and height 79 is a border,
     * because 99 is at least 98 and 79 is at least 78.
     */
    private boolean isBorder(BufferedImage i, Rectangle rect) {
        return rect.x < 2 && rect.y < 2 &&
                rect.getWidth() >= i.getWidth() - 2 &&
                rect.getHeight() >= i.getHeight() - 2;
    }

    private void normRect(Rectangle rect) {
        rect.width -= rect.x;
        rect.height -= rect.y;
    }

    /**
     * Starts x and y at Integer.MAX_VALUE and the sizes at 0, so the first pixel's coordinates
     * replace both the minimum and the maximum.
     */
    private Rectangle initRect() {
        Rectangle r = new Rectangle();
        r.x = Integer.MAX_VALUE;
        r.y = Integer.MAX_VALUE;
        r.width = 0;
        r.height = 0;
        return r;
    }

    private BufferedImage cropImage(BufferedImage src, Rectangle rect) {
        // getSubimage shares its pixel data with src. The box's last column and row belong to it.
        return src.getSubimage(rect.x, rect.y, rect.width + 1, rect.height + 1);
    }

}
