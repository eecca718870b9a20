/*
 * Holds the PNG export settings as one shared property group, tied to the PNG settings file from
 * ConfigFolderInfo. getInstance builds that group lazily the first time it is asked for, and get
 * reads one value from it. PNGConfigDialog edits this shared group and gives the caller a detached
 * copy.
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

public class PNGConfig extends AbstractPropertyGroup {
    private static final long serialVersionUID = 1L;
    /**
     * PNGConfigDialog.showPNGConfigDialog replaces this on every call.
     */
    public static PNGConfigDialog dialog;
    public PNGConfig() {
        super(PNGConfigDefinition.getInstance());
    }
    private static PNGConfig instance = null;
    /**
     * Acts as a guard for re-entry. A getInstance call made from inside the PNGConfig constructor
     * returns null and does not recurse.
     */
    private static boolean gettingInstance = false;

    public static PNGConfig getInstance() {
        if (instance == null && !gettingInstance) {
            gettingInstance = true;
            instance = new PNGConfig();
            // When Env.TEST_RUN is set, initFileSynchronProperties is not called.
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
        return ConfigFolderInfo.getInfo().getSVGtoPNGSaveConfigFile();
    }

    @Override
    public Trans getGroupName() {
        return PNGSaveTranslationKeys.SAVE_PNG;
    }

    /**
     * Names PNGKeys as the key source and returns no icon. The single instance is made lazily.
     */
    public static class PNGConfigDefinition extends AbstractPropertyGroupDefinition {

        private static PNGConfigDefinition instance;

        public static PNGConfigDefinition getInstance() {
            if (instance == null) {
                instance = new PNGConfigDefinition();
            }
            return instance;
        }

        @Override
        protected Class<?> getKeyDefinitionClass() {
            return PNGKeys.class;
        }

        @Override
        public ImageIcon getIcon() {
            return null;
        }
    }
}
