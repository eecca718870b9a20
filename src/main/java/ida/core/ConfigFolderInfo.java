/*
 * Resolves where the application's configuration files and folders live under one base config
 * directory, and returns them as File objects. getInfo builds one shared instance lazily from
 * PathResolver. Most getters build on getConfigPath, which caches the base directory and may
 * create it. Several getters cache their File on first use: some in instance fields, some in
 * static fields that survive clearInstance. A few getters also create missing folders, fall back
 * to other locations or load Photo objects, and getAllConfigFiles gathers the known files into one
 * list.
 */
package ida.core;

import ida.base.ConfigConstants;
import ida.base.StaticContext;
import ida.base.config.PathResolver;
import ida.base.gui.basement.UMH;
import ida.config.general.VRCKeys;
import ida.config.general.VariousConfig;
import ida.data.photo.Photo;
import ida.iview.InstrumentViewData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

public class ConfigFolderInfo {

	private static final Logger log = Logger.getLogger(ConfigFolderInfo.class);
	private File languageResoureDir = null;
	/**
	 * Static, unlike the other cached paths, so it is shared by every instance and kept after
	 * clearInstance or setMainConfigFolderInfo; once set, a new base directory does not change it.
	 */
	private static File protocolSelectionDir = null;
	private File configPath = null;
	private File viewConfigFile = null;
	private File generalConfigFile = null;
	private File databaseConfigFile = null;
	private File filePathConfigFile = null;
	private File factorAnalysisConfigFile = null;
	private File printConfigFile = null;
	private File measurementConfigFile = null;

	private final File baseConfigDir;

	private static ConfigFolderInfo info;

	private File stdDbConfigDir = null;
	
	private File imagesPath = null;
	/**
	 * Static like noPersonPhoto and instrumentPhotoRowFile, so it is loaded once per process by
	 * whichever instance asks first.
	 */
	private static Photo noImagePhoto = null;
	private static Photo noPersonPhoto = null;
	private static File instrumentPhotoRowFile = null;

	private File loadImagesPath = null;

	public ConfigFolderInfo(File baseConfigDir) {
		this.baseConfigDir = baseConfigDir;
	}

	/**
	 * Builds the shared instance from PathResolver.getConfigDir on the first call and throws
	 * IllegalStateException while PathResolver has no config dir, so PathResolver must be
	 * initialized first; the check-then-set is not synchronized.
	 */
	public static ConfigFolderInfo getInfo() {
		if (info == null) {
			File configDir = PathResolver.getConfigDir();
			if (configDir == null) {
				throw new IllegalStateException("config path missing in PathResolver. Not properly initialized!");
			}
			info = new ConfigFolderInfo(configDir);
		}
		return info;
	}

	/**
	 * The next getInfo reads PathResolver again; the static caches keep their values.
	 */
	public static void clearInstance() {
		info = null;
	}

	public static void setMainConfigFolderInfo(ConfigFolderInfo info) {
		ConfigFolderInfo.info = info;
	}

	/**
	 * Copies baseConfigDir into configPath on the first call unless setConfigPath has already set
	 * it. A missing directory is created only when
	 * StaticContext.CREATE_STD_PROPERTY_FILES_WHEN_MISSING is set; a failed mkdirs is only logged
	 * and the path is returned anyway. A null base returns null and leaves configPath unset, so
	 * the next call checks again.
	 */
	public File getConfigPath() {
		if (configPath == null) {
			configPath = baseConfigDir;
			if (configPath == null) {
				return null;
			}
			if (!configPath.exists()) {
				if (StaticContext.CREATE_STD_PROPERTY_FILES_WHEN_MISSING) {
					log.info("creating config path in " + configPath.getAbsolutePath());
					if(!configPath.mkdirs())
						log.warn("could not make directories for '" +
								configPath.getAbsolutePath() + "'");	
				}
			} else {
				log.debug("identified config path as " + configPath.getAbsolutePath());
			}
		}
		return configPath;
	}

	/**
	 * listFiles returns null when the views folder does not exist, and so does this method;
	 * getAllConfigFiles checks for that.
	 */
	public File[] getViewPropertyFiles() {
		File dir = getViewConfigFolder();
		return dir.listFiles(file -> 
		file.getName().matches(".*\\.ansicht.properties") ||
		file.getName().matches(".*\\.view.properties")
				);
	}

	public File getBeanXSD() {
		return new File(getConfigPath(), "idaBean.xsd");
	}

	public File getProtocolSelectionXSD() {
		return new File(getProtocolSelectionDirectory(), "protocolSelection.xsd");
	}

	public File getViewConfigFolder() {
		return new File(getConfigPath(), "views");
	}
	/**
	 * Caches config/languageResources. If that name exists but is not a directory, the field is
	 * reset and null is returned, so every later call retries. If it is missing it is created, and
	 * the File is returned even when mkdirs fails.
	 */
	public final File getLanguageResourceDirectory() {
		if (languageResoureDir == null) {
			languageResoureDir = new File(getConfigPath().getAbsolutePath() + File.separatorChar + "languageResources");
			if (languageResoureDir.exists()) {
				if (!languageResoureDir.isDirectory()) {
					languageResoureDir = null;
				}
			} else {
				if (!languageResoureDir.mkdirs()) {
					log.warn(
							"could not make directories for '"
									+ languageResoureDir.getAbsolutePath()
									+ "'");
				}
			}
		}
		return languageResoureDir;
	}

	public final File getProtocolConfigFolder() {
		return new File(getConfigPath(), "protocols");
	}

	/**
	 * For a missing or non-directory protocols folder this logs, shows a user error through UMH
	 * and returns null, so every caller, getAllConfigFiles included, triggers that message.
	 */
	public File[] getProtocolDefinitionFiles() {
		File folder = getProtocolConfigFolder();
		if (folder.exists() && folder.isDirectory()) {
			return folder.listFiles((dir, name) -> name.matches(".*\\.pd.xml"));
		}
		log.error(ConfigConstants.PROTOCOL_DEFINITIONS_NOT_FOUND.getTranslationLog(folder.getAbsolutePath()));
		UMH.error(ConfigConstants.PROTOCOL_DEFINITIONS_NOT_FOUND.getTranslation(folder.getAbsolutePath()));
		return null;
	}

	/**
	 * Same create-or-null logic as getLanguageResourceDirectory, but cached in a static field, so
	 * the config path of the first instance that calls it wins.
	 */
	public final File getProtocolSelectionDirectory() {
		if (protocolSelectionDir == null) {
			protocolSelectionDir = new File(getConfigPath().getAbsolutePath() + File.separatorChar + "protocolSelections");
			if (protocolSelectionDir.exists()) {
				if (!protocolSelectionDir.isDirectory()) {
					protocolSelectionDir = null;
				}
			} else {
				if (!protocolSelectionDir.mkdirs()) {
					log.warn(
							"could not make directories for '"
									+ protocolSelectionDir.getAbsolutePath()
									+ "'");
				}
			}
		}
		return protocolSelectionDir;
	}

	public File getProtocolSchema() {
		return new File(getProtocolConfigFolder() + File.separator + "protocol.xsd");
	}
	//====================================== measurement objects def

	public File getMeasurementObjectsDefinitionSchema() {
		return new File(getConfigPath(), "measurementObjects.xsd");
	}

	public File getMeasurementObjectsDefinition() {
		return new File(getConfigPath(), "measurementObjects.xml");
	}

	public File getPropertyObjectDefinitionSchema() {
		return new File(getConfigPath(), "propertyObjectDefinition.xsd");
	}

	public File getInstrumentDefinition() {
		return new File(getConfigPath(), "instrumentDefinition.xml");
	}

	public File getPersonDefinition() {
		return new File(getConfigPath(), "personDefinition.xml");
	}

	//============================ config files

	public File getViewConfigFile() {
		if (viewConfigFile == null) {
			viewConfigFile = new File(getConfigPath(), "view.properties");
		}
		return viewConfigFile;
	}

	/**
	 * Prefers database.properties in the per-database-type folder and uses
	 * config/database.properties only when the first is missing and the second exists. If neither
	 * exists, the per-type path is still cached and returned.
	 */
	public File getDatabaseConfigFile() {
		if (databaseConfigFile == null) {
			databaseConfigFile = new File(getStdDbConfigDirectory(), File.separator + "database.properties");
			if(!databaseConfigFile.exists()) {
				File defaultDatabaseConfigFile = new File(getConfigPath(), "database.properties");
				if(defaultDatabaseConfigFile.exists()) {
					databaseConfigFile = defaultDatabaseConfigFile;
				}
			}
		}
		return databaseConfigFile;
	}

	/**
	 * Example: DB_TYPE "x" with config path /cfg gives /cfg/database/x. The result is cached, so
	 * this instance ignores a later change of DB_TYPE.
	 */
	public File getStdDbConfigDirectory() {
		if(stdDbConfigDir == null) {
			String dbType = VariousConfig.get(VRCKeys.DB_TYPE);
			stdDbConfigDir = new File(getConfigPath().getAbsolutePath() + File.separatorChar + "database" + File.separatorChar + dbType);
		}
		return stdDbConfigDir;
	}

	public File getFilepathConfigFile() {
		if (filePathConfigFile == null) {
			filePathConfigFile = new File(getConfigPath(), "filePaths.properties");
		}
		return filePathConfigFile;
	}

	public File getGeneralConfigFile() {
		if (generalConfigFile == null) {
			generalConfigFile = new File(getConfigPath(), "general.properties");
		}
		return generalConfigFile;
	}

	public File getFactorAnalysisConfigFile() {
		if (factorAnalysisConfigFile == null) {
			factorAnalysisConfigFile = new File(getConfigPath(), "factorAnalysis.properties");
		}
		return factorAnalysisConfigFile;
	}

	public File getPrintConfigFile() {
		if (printConfigFile == null) {
			printConfigFile = new File(getConfigPath(), "print.properties");
		}
		return printConfigFile;
	}

	public File getMeasurementConfigFile() {
		if (measurementConfigFile == null) {
			measurementConfigFile = new File(getConfigPath(), "measurement.properties");
		}
		return measurementConfigFile;
	}

	public File getExportConfigFile() {
		return new File(getConfigPath(), "export.properties");
	}
	
	public File getSVGtoPNGSaveConfigFile() {
		return new File(getConfigPath(), "svg_to_png_save.properties");
	}
	
	public File getSVGtoJPGSaveConfigFile(){
		return new File(getConfigPath(), "svg_to_jpg_save.properties");
	}

	public File getImagesPath() {
		if(imagesPath == null) {
			imagesPath = new File(getConfigPath() + File.separator + "images");
		}
		return imagesPath;
	}
	
	/**
	 * A missing ifrow.jpg leaves the static field null, so the existence check repeats on every
	 * call until the file appears.
	 */
	public File getInstrumentPhotoRowFile() {
		if (instrumentPhotoRowFile == null) {
			instrumentPhotoRowFile = new File(getImagesPath(), "ifrow.jpg");
			if (!instrumentPhotoRowFile.exists()) {
				instrumentPhotoRowFile = null;
			}
		}
		return instrumentPhotoRowFile;
	}
	
	/**
	 * Returns null without caching when noImage.png is absent, so later calls look for it again.
	 */
	public Photo getNoImagePhoto() {
		if (noImagePhoto == null) {
			File f = new File(getImagesPath(), "noImage.png");
			if (!f.exists()) {
				log.warn("missing image photo not found under " + f.getAbsolutePath());
				return null;
			}
			noImagePhoto = new Photo(f);
		}
		return noImagePhoto;
	}
	/**
	 * When noPerson.jpg is absent this caches whatever noImagePhoto holds at that moment, which is
	 * null unless getNoImagePhoto has already loaded it; calling getNoImagePhoto first therefore
	 * matters.
	 */
	public Photo getNoPersonPhoto() {
		if (noPersonPhoto == null) {
			File f = new File(getImagesPath().getAbsolutePath() + File.separatorChar + "noPerson.jpg");
			if (!f.exists()) {
				noPersonPhoto = noImagePhoto;
			} else {
				noPersonPhoto = new Photo(f);
			}
		}
		return noPersonPhoto;
	}
	
	/**
	 * Uses images/loadImages under the config path, unless that is missing, not a directory or
	 * empty. In that case it uses images/loadImages under PathResolver.getDeployConfigDir.
	 * Whichever is chosen is cached.
	 */
	public File getLoadImagesPath() {
		if (loadImagesPath == null) {
			loadImagesPath = new File(getImagesPath() + File.separator + "loadImages");

			if(nonExistingOrEmptyFolder(loadImagesPath)) {
				loadImagesPath = new File(PathResolver.getDeployConfigDir().getAbsolutePath() + "/images/loadImages");
			}
		}
		return loadImagesPath;
	}
	
	private boolean nonExistingOrEmptyFolder(File path) {
		if (!path.exists() || !path.isDirectory()) {
			return true;
		}
		String[] childs = path.list();
		// path.list can return null on an I/O error, which counts as empty.
		return childs == null || childs.length == 0;
	}
	
    /**
     * The fixed files are added whether or not they exist, and the directory listings follow them.
     * Instrument view images are added only when their file exists. Null listings are skipped;
     * theme files are never null. Calling getProtocolDefinitionFiles here shows its user error
     * when the protocols folder is missing.
     */
    public List<File> getAllConfigFiles() {
		List<File> list = new ArrayList<>();
		list.add(getUserRegFile());
		list.add(getGeneralConfigFile());
		list.add(getFilepathConfigFile());
		list.add(getDatabaseConfigFile());
		list.add(getViewConfigFile());
		list.add(getPrintConfigFile());
		list.add(getMeasurementConfigFile());
		list.add(getFactorAnalysisConfigFile());
		list.add(getBeanXSD());
		list.add(getInstrumentTypesSchema());
		list.add(getInstrumentTypes());
		list.add(getMeasurementObjectsDefinitionSchema());
		list.add(getPropertyObjectDefinitionSchema());
		list.add(getVersionFile());
		list.add(getApplicationStateConfigFile());
		list.add(getInstrumentDefinition());
		list.add(getPersonDefinition());
		list.add(getMeasurementObjectsDefinition());
		list.add(getPersonStdPhotoCatsDef());
		// This listing excludes personStandardPhotoCategories.properties, which was added just
		// above, so that file does not appear twice.
		File[] instrumentStandardPhotoCategoriesDefinitionFiles = getInstrumentStandardPhotoCategoriesDefinitionFiles();
		if(instrumentStandardPhotoCategoriesDefinitionFiles != null) {			
			list.addAll(Arrays.asList(instrumentStandardPhotoCategoriesDefinitionFiles));
		}
		list.addAll(Arrays.asList(getNimrodThemeFiles()));
		
		File[] protocolDefinitionFiles = getProtocolDefinitionFiles();
		if(protocolDefinitionFiles != null) {
			Collections.addAll(list, protocolDefinitionFiles);
		}
		File[] vdFiles = getViewPropertyFiles();
		if(vdFiles != null) {
			Collections.addAll(list, vdFiles);
		}
	
		for(InstrumentViewData ivd : InstrumentViewData.getAllViewData()){
			File f = ivd.getImageFile();
			if(f != null && f.exists()) {
				list.add(f);
			}
		}
		return list;
	}

	public File[] getNimrodThemeFiles() {
		// listFiles gives null for a missing theme folder; it becomes an empty array so callers
		// can use the result without a check.
		File[] files = getNimrodThemeFolder().listFiles(file -> file.getName().endsWith(".theme"));
		return files != null ? files : new File[0];
	}

	/**
	 * Takes every .properties file in photoCategories except the person categories file. Returns
	 * null, with a warning, when the folder is missing or not a directory.
	 */
	public File[] getInstrumentStandardPhotoCategoriesDefinitionFiles() {
		File photoCategoriesFolder = getPhotoCategoriesFolder();
		File[] defFiles = photoCategoriesFolder.listFiles(file -> 
			file.getName().endsWith(".properties") &&
			!file.getName().equals("personStandardPhotoCategories.properties")
		);
		if (defFiles != null) {
			log.info("found " + defFiles.length + " photo category definition files in '" + photoCategoriesFolder.getAbsolutePath() + "'");
		} else {
			log.warn("photo categories folder does not exist or is no directory: '" + photoCategoriesFolder.getAbsolutePath() + "'");
		}
		return defFiles;
	}

	private File getNimrodThemeFolder() {
		return new File(getConfigPath(), "nimrod_themes");
	}
	
	public File getPersonStdPhotoCatsDef() {
		return new File(getPhotoCategoriesFolder(), "personStandardPhotoCategories.properties");
	}

	/**
	 * Attention: The categories file for the person table is also located in this directory! 
	 */
	public File getPhotoCategoriesFolder() {
		return new File(getConfigPath(), "photoCategories");
	}

	public File getInstrumentTypesSchema() {
		return new File(getConfigPath(), File.separator + "instrumentTypes.xsd");
	}

	public File getInstrumentTypes() {
		return new File(getConfigPath(), File.separator + "instrumentTypes.xml");
	}

	public File getUserRegFile() {
		return new File(getConfigPath(), "ureg");
	}

	public File getApplicationStateConfigFile(){
		return new File(getConfigPath(), "appState.xml");
	}

	public File getVersionFile() {
		return new File(getConfigPath(), "version.info");
	}

	public void setLanguageResoureDir(File languageResoureDir) {
		this.languageResoureDir = languageResoureDir;
	}

	/**
	 * Changes the base for every getter that builds its path on each call; values already cached
	 * in other fields keep the old location.
	 */
	public void setConfigPath(File configPath) {
		this.configPath = configPath;
	}
}
