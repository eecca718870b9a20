package ida.gui.laf;

import com.formdev.flatlaf.FlatLightLaf;

import ida.config.view.VCKeys;
import ida.config.view.ViewConfig;
import ida.core.ConfigFolderInfo;

import java.awt.Frame;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.nimbus.NimbusLookAndFeel;

import net.sf.nimrod.NimRODLookAndFeel;

import org.apache.log4j.Logger;

import tf.base.Trans;

/**
 * Installs, registers and switches Swing look and feels. Installation and registration happen
 * once, on the first update.
 */
public class LookAndFeelService {

    private static final Logger log = Logger.getLogger(LookAndFeelService.class);

    private static final Trans ERROR_WHEN_SETTING_LOOK_AND_FEEL = new Trans(
            "ERROR_WHEN_SETTING_LOOK_AND_FEEL", "Fehler beim Setzen des Look&Feel");
    private static final Trans LF_NIMROD = new Trans("LF_NIMROD", "NimROD");
    private static final Trans STANDARD = new Trans("STANDARD", "Desert");  
    private static final Trans SYSTEM = new Trans("SYSTEM", "System (OS-abh\u00e4ngig)");

    private static boolean lafInitialized = false;

    /**
     * Method to set the selected LookAndFeel into the UIManager at startup
     */
    public static void configureLookAndFeel() {
        // Any failure is only logged, so startup continues with the current look and feel.
        try {
            String lfStr = ViewConfig.get(VCKeys.LOOK_AND_FEEL);            
            updateLookAndFeel(lfStr, ConfigFolderInfo.getInfo());
        } catch (Exception e) {
            log.warn(ERROR_WHEN_SETTING_LOOK_AND_FEEL.getTranslationLog() + ": " + e.getMessage());
        }
    }
    
    public static void updateLookAndFeel(String  lfStr, ConfigFolderInfo configFolderInfo) {
        // lfName is used for the lookup below, while initLAF receives the raw configured string.
        String lfName = getRealLFName(lfStr);
        
        
        if (!lafInitialized) {
            initLAF(lfStr, configFolderInfo);
        }    
 
        log.info("Update Look and Feel to "+ lfStr);
        
        // The lookup is exact and case-sensitive. An unknown name falls back to the configured
        // default, and getByName throws if that default was not registered either.
        SupportedLaF slaf = SupportedLaF.instances.stream()
                .filter(laf -> laf.getName().equals(lfName))
                .findAny()
                .orElse(SupportedLaF.getByName(VCKeys.LOOK_AND_FEEL.getDefaultValue()));
        
        try {
            // invokeAndWait runs the switch on the event dispatch thread and blocks until it is
            // done. Calling this method from that thread makes invokeAndWait throw an Error.
            SwingUtilities.invokeAndWait(() -> LookAndFeelService.activateLookAndFeel(slaf));
        } catch (InvocationTargetException | InterruptedException e) {	    
            log.error("Cannot update Look & Feel", e);
        }
        
    }
    

    private static void activateLookAndFeel(SupportedLaF lf) {
        try {
            UIManager.setLookAndFeel(lf.getLaf());
            // Open frames keep their old UI delegates until their component trees are updated.
            for (Frame f : Frame.getFrames()) {
                SwingUtilities.updateComponentTreeUI(f);
            }
        } catch (UnsupportedLookAndFeelException e) {
            log.error("Look&Feel '" + lf.getName() + "' is not supported.", e);
        }
    }
    
    /**
     * Points NimROD at the theme file whose name contains the given theme name.
     *
     * @return false if no such theme file exists and the theme is not the default one
     */
    private static boolean setNimrodTheme(String themeName, ConfigFolderInfo configs) {
        File[] configThemeFiles = configs.getNimrodThemeFiles();
        List<File> nimrodThemeFiles = configThemeFiles != null ? Arrays.asList(configThemeFiles) : Collections.emptyList();
       
        // Matching is by substring: "Moon" matches both "Moon.theme" and "BlueMoon.theme", and any
        // one of the matches is used.
        Optional<File> themeFile = nimrodThemeFiles.stream().filter(f -> f.getName().contains(themeName)).findAny();
        
        if (themeFile.isPresent()) {
            String path = themeFile.get().getAbsolutePath();
            log.debug("setting nimrod theme:" + path);
            // The property is set before initLAF instantiates NimRODLookAndFeel further down.
            System.setProperty("nimrodlf.themeFile", path);
        } else if (themeName.equals("Desert")) {
            // default theme 
        } else {
            log.warn(String.format("cannot find nimrod theme files that contains themeName '%s'. Existing theme files are: %s",
                    themeName, nimrodThemeFiles.stream().map(File::getName).collect(Collectors.joining(",")))
            );   
            return false;
        }
        return true;
    }
    
    
    /**
     * Installs the available look and feels into the UIManager and registers
     * the supported ones as {@link SupportedLaF}. Runs only once.
     */
    private static void initLAF(String configuredLaF, ConfigFolderInfo configFolder) {

        if (lafInitialized) {
            return;
        }
        
        log.debug("initializing LookAndFeelService");
        if (configuredLaF.toLowerCase().startsWith(LF_NIMROD.getDefaultTranslation().toLowerCase())) {
            // nimrod-config has been selected. Search the theme now
            if (configuredLaF.contains("-")) {
                // For example, "NimROD - Moon" splits into "NimROD " and " Moon", which gives
                // "Moon". Without a dash, the theme property stays unset.
                setNimrodTheme(configuredLaF.split("-")[1].trim(), configFolder);
            } 
        } else {
            // Some other look and feel was chosen; still set the NimROD theme file to "Moon"
            setNimrodTheme("Moon", configFolder); 
        }
        

        // Maps display names to class names. All NimROD entries share one class and differ only by
        // name.
        Map<String, String> lfsToInstall = new HashMap<>();

        lfsToInstall.put(LF_NIMROD.getTranslation() + " - " + STANDARD.getTranslation(), NimRODLookAndFeel.class.getName());

        File[] themeFiles = configFolder.getNimrodThemeFiles();
        if (themeFiles != null) {
            for (File theme : themeFiles) {
                String fileName = theme.getName();
                // For example, "Moon.theme" becomes the entry "NimROD - Moon".
                String name = fileName.substring(0, fileName.lastIndexOf("."));

                lfsToInstall.put(LF_NIMROD.getTranslation() + " - " + name, NimRODLookAndFeel.class.getName());
            }
        }

        lfsToInstall.put("Nimbus", NimbusLookAndFeel.class.getName());
        lfsToInstall.put("FlatLight", FlatLightLaf.class.getName());        

        for (String lfToInstall : lfsToInstall.keySet()) {
            try {
                // Look and Feel is only installed if its not already there
                if (Arrays.stream(UIManager.getInstalledLookAndFeels())
                            .map(UIManager.LookAndFeelInfo::getName)
                            .noneMatch(installedName -> installedName.endsWith(lfToInstall))
                ) {
                    UIManager.installLookAndFeel(lfToInstall, lfsToInstall.get(lfToInstall));
                }
            } catch (Exception e) {
                log.error("problem when installing a look and feel", e);
            }
        }

        // register the supported installed look and feels and check whether the system one is among them
        String systemLaF = UIManager.getSystemLookAndFeelClassName();
        boolean sysLAFDone = false;
        for (UIManager.LookAndFeelInfo lafInfo : UIManager.getInstalledLookAndFeels()) {
            try {
                if (lafInfo.getClassName().equals(systemLaF)) {
                    sysLAFDone = true;
                }
                Class<?> lnfClass = Class.forName(lafInfo.getClassName());

                // Suppress some faulty laf's
                if (SUPPRESSED_LFS.contains(lnfClass.getSimpleName())) {
                    continue;
                }

                // An instance is needed to ask isSupportedLookAndFeel, which filters out look and
                // feels the current platform cannot run.
                LookAndFeel laf = (LookAndFeel) lnfClass.getDeclaredConstructor().newInstance();

                if (laf.isSupportedLookAndFeel()) {
                    String name = lafInfo.getName();
                    new SupportedLaF(name, laf);
                }
            } catch (ReflectiveOperationException e) {
                // problem with particular lnf, just log so we don't cause an
                // ugly unhandled exception
                log.error("problem when configuring a look and feel", e);
            }
        }

        if (!sysLAFDone) {
            // install the jdk's system laf if it was not installed yet
            try {
                UIManager.installLookAndFeel(SYSTEM.getTranslation(), systemLaF);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This is set only at the end. If an exception escapes earlier, the service stays
        // uninitialized and the next update retries.
        lafInitialized = true;
    }

    /**
     * Entries are compared with the simple class name, so classes with these names are skipped
     * regardless of their package.
     */
    private static final Set<String> SUPPRESSED_LFS = new HashSet<String>(Arrays.asList(
            "WindowsClassicLookAndFeel", "MetalLookAndFeel", "MotifLookAndFeel"));

    public static String getConfiguredLookAndFeel() {
        String lfStr = ViewConfig.get(VCKeys.LOOK_AND_FEEL);
        return getRealLFName(lfStr);
    }

    /**
     * Maps an empty value or plain "nimrod" to the default NimROD look and feel name.
     *
     * @param lfStr the configured look and feel
     * @return the name to look the look and feel up by
     */
    private static String getRealLFName(String lfStr) {
        // For example, null, "  " or "NIMROD" all become "NimROD - Desert" under the default
        // translations.
        if (lfStr == null || lfStr.trim().isEmpty() || lfStr.equalsIgnoreCase("nimrod")) {
            lfStr = LF_NIMROD.getTranslation() + " - " + STANDARD.getTranslation();
        }
        return lfStr;
    }

}
