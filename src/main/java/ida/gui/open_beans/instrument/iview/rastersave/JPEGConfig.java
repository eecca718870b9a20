/*
 * Keeps the JPEG export settings as one process-wide property group built from the keys in
 * JPEGKeys and bound to the group file from ConfigFolderInfo. getInstance creates that shared
 * object on first use, and get reads a single value from it. JPEGConfigDialog edits this shared
 * object and hands a copy back to the save code.
 */
package ida.gui.open_beans.instrument.iview.rastersave;

import ida.base.Env;
import ida.core.ConfigFolderInfo;
import ida.properties.AbstractPropertyGroup;
import ida.properties.AbstractPropertyGroupDefinition;
import ida.properties.PropertyKey;

import java.io.File;

import javax.swing.ImageIcon;

import tf.base.Trans;

public class JPEGConfig extends AbstractPropertyGroup {
    private static final long serialVersionUID = 1L;
    /**
     * Set anew by each JPEGConfigDialog.showJPEGConfigDialog call, so it holds the dialog opened
     * most recently.
     */
    public static JPEGConfigDialog dialog;
    public JPEGConfig() {
        super(JPEGConfigDefinition.getInstance());
    }

    private static JPEGConfig instance = null;
    /**
     * Set only while getInstance is building the object, so a nested getInstance call made during
     * the constructor gets null instead of starting a second build.
     */
    private static boolean gettingInstance = false;

    public static JPEGConfig getInstance() {
        if (instance == null && !gettingInstance) {
            gettingInstance = true;
            instance = new JPEGConfig();
            // Test runs keep the group but skip initFileSynchronProperties.
            if (!Env.TEST_RUN) {
                instance.initFileSynchronProperties();
            }
            gettingInstance = false;
        }
        return instance;
    }

    public static<T> T get(PropertyKey<T> key) {
        return getInstance().getPropertyValue(key);
    }

    @Override
    public File getGroupFile() {
        return ConfigFolderInfo.getInfo().getSVGtoJPGSaveConfigFile();
    }

    @Override
    public Trans getGroupName() {
        return JPEGSaveTranslationKeys.SAVE_JPG;
    }

    /**
     * Gives JPEGConfig its key class and no icon; it is created once and shared.
     */
    public static class JPEGConfigDefinition extends AbstractPropertyGroupDefinition {

        private static JPEGConfigDefinition instance;

        public static JPEGConfigDefinition getInstance() {
            if (instance == null) {
                instance = new JPEGConfigDefinition();
            }
            return instance;
        }

        @Override
        protected Class<?> getKeyDefinitionClass() {
            return JPEGKeys.class;
        }

        @Override
        public ImageIcon getIcon() {
            return null;
        }
    }
}
