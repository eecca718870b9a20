/*
 * Builds the instrument view for a violin with two measured values through the draw-images button
 * panel. It then reads the text elements of the view's SVG document, saves it as SVG through the
 * frame's save button, and rasterizes it to PNG. The tests check that a value with a remark shows
 * with a star, that missing values are left out in the value mode but their ids appear in
 * customizing mode, and that the PNG is cut to the drawing.
 */
package ida.gui.open_beans.instrument.iview;

import static ida.TestUi.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ida.TestStart;
import ida.TestUi;
import ida.data.instrument.ExpectedInstrumentKeys;
import ida.data.instrument.Instrument;
import ida.data.instrument.MeasuredValue;
import ida.gui.open_beans.instrument.iview.rastersave.SVGRasterSaveManager;

import java.awt.image.BufferedImage;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.Test;
import org.w3c.dom.NodeList;

/** J33: the instrument view drawn from the shipped SVG template, and how its values are filled in. */
class InstrumentViewControllerTest {

	/**
	 * L_KORPUS carries a remark, so it is expected as "356*"; B_OBEN has none and shows as
	 * "168.5". The frame is taken for the "Korpusmaße" view.
	 */
	private static InstrumentViewFrame view(String name) {
		Instrument i = TestUi.savedInstrument(name);
		i.setPropertyValue(ExpectedInstrumentKeys.TYPE, "1");
		put(i, "L_KORPUS", "356", "gemessen");
		put(i, "B_OBEN", "168.5", null);
		InstrumentViewFrame[] f = new InstrumentViewFrame[1];
		onEdt(() -> {
			DrawImagesButtonPanel buttons = new DrawImagesButtonPanel();
			buttons.setBean(i);
			f[0] = buttons.getViewFrame("Korpusmaße");
		});
		return f[0];
	}

	private static void put(Instrument i, String id, String value, String remark) {
		MeasuredValue mv = new MeasuredValue();
		mv.setId(id);
		mv.setValue(value);
		mv.setRemarks(remark);
		i.getMeasuredValues().put(id, mv);
	}

	/**
	 * Collects the text content of every text element of the view's SVG, in document order.
	 */
	private static List<String> texts(InstrumentViewFrame f) {
		List<String> t = new ArrayList<>();
		NodeList nl = f.viewSVG.getElementsByTagName("text");
		for (int k = 0; k < nl.getLength(); k++) {
			t.add(nl.item(k).getTextContent());
		}
		return t;
	}

	@Test
	void j33TheViewIsFilledWithTheValuesAndSavedAsSvg() throws Exception {
		InstrumentViewFrame f = view("Ansicht");
		File svg = TestStart.start().resolve("tmp/ansicht.svg").toFile();
		TestUi.runAnswering(() -> TestUi.find(f.getContentPane(), JButton.class, b -> "Speichern".equals(b.getText())).doClick(), d -> {
			JFileChooser fc = TestUi.find(d, JFileChooser.class, c -> true);
			// Picks the filter whose description contains "svg"; if several match, the last one
			// wins.
			for (FileFilter ff : fc.getChoosableFileFilters()) {
				if (ff.getDescription().contains("svg")) {
					fc.setFileFilter(ff);
				}
			}
			fc.setSelectedFile(svg);
			fc.approveSelection();
		});
		String saved = Files.readString(svg.toPath());
		assertTrue(saved.contains(">168.5</text") && saved.contains(">356*</text") && saved.contains("fill:red"), saved);
	}

	@Test
	void valuesAreFilledByModeRemarkedOnesWithStarMissingOnesLeftOut() {
		InstrumentViewFrame f = view("Modi");
		// The first two texts are the two values in either order, hence the sort.
		assertEquals(List.of("168.5", "356*"), texts(f).subList(0, 2).stream().sorted().toList());
		assertEquals(3, texts(f).size()); // the name; B_MITTE, B_UNTEN and LACK have no value
		// In customizing mode the ids are shown in place of the values, so even those without a
		// value appear.
		onEdt(() -> TestUi.find(f.getContentPane(), JComboBox.class, c -> true).setSelectedItem(CustomizingMode.ID));
		assertTrue(texts(f).containsAll(List.of("B_MITTE", "B_UNTEN", "LACK", "L_KORPUS")), texts(f).toString());
	}

	@Test
	void j33PngWithTheDefaultCropHoldsTheDrawingCutToItsExtent() throws Exception {
		InstrumentViewFrame f = view("Freistellung");
		File png = TestStart.start().resolve("tmp/ansicht.png").toFile();
		// saveRaster shows a dialog that is answered with OK; its checked exception is wrapped so
		// the call fits a Runnable.
		TestUi.runAnswering(() -> {
			try {
				new SVGRasterSaveManager().saveRaster(f.viewSVG, png, "png");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, d -> TestUi.find(d, JButton.class, b -> "OK".equals(b.getText())).doClick());
		BufferedImage img = ImageIO.read(png);
		// w and h are the last pixel indexes, so the image must be under 1000x1500 and have a
		// drawn pixel on each of its four edges.
		int w = img.getWidth() - 1, h = img.getHeight() - 1;
		// smaller than the 1000x1500 page, and drawn on at each of its four edges
		assertTrue(w < 999 && h < 1499 && drawn(img, 0, 0, 0, h) && drawn(img, w, 0, w, h) && drawn(img, 0, 0, w, 0)
				&& drawn(img, 0, h, w, h), img.getWidth() + "x" + img.getHeight());
	}

	/**
	 * Scans the inclusive rectangle for any pixel with nonzero alpha. Alpha is the top byte of
	 * getRGB's ARGB value, taken with an unsigned shift: 0x80FFFFFF >>> 24 is 128.
	 */
	private static boolean drawn(BufferedImage img, int x0, int y0, int x1, int y1) {
		for (int x = x0; x <= x1; x++) {
			for (int y = y0; y <= y1; y++) {
				if (img.getRGB(x, y) >>> 24 > 0) {
					return true;
				}
			}
		}
		return false;
	}
}
