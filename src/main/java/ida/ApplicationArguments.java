/*
 * Parses command-line arguments of the form -name or -name=value into a static map, then derives
 * the execution directory handed to PathResolver. evaluateArguments must run before
 * evaluateExecutionDirectory, since the latter reads the dir entry from that map. The directory
 * search tries the argument first. On macOS it then tries the app bundle, found through java.home
 * or java.library.path, then a lib folder near the working directory, and finally the working
 * directory itself.
 */
package ida;

import ida.base.Env;
import ida.base.config.PathResolver;
import ida.base.gui.basement.UMH;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ApplicationArguments {
	private final static Logger log = Logger.getLogger(ApplicationArguments.class);
	
	/**
	 * Start directory and raw arguments as one text; null until evaluateArguments runs.
	 */
	public static String startConditions;
	/**
	 * Set only by evaluateArguments when -admin appears, with or without a value.
	 */
	public static boolean adminArgSet = false;
	/** The program arguments as given, for a restart. */
	public static String[] arguments = {};
	
	/** administration mode */
	public static final String OPTION_ADMIN_MODE = "admin";
	/**argument defining the execution directory */
	public static final String ARGUMENT_DIRECTORY="dir";

	private static final String ARGUMENT_LOG_LEVEL="logLevel";
	
	/**argument disabling the gui */
	public static final String OPTION_NO_GUI = "no_gui";
	/**argument disabling questions asked to the user */
	public static final String OPTION_NO_USER_INPUT = "no_user_input";
	/**argument disabling reset of language on startup */
	public static final String OPTION_NO_INITIAL_LANGUAGE_OVERWRITE = "keep_language";

	/**
	 * A flag without a value is stored with a null value, so hasOption returns true while
	 * getArgument returns null.
	 */
	private static final Map<String, String> argsMap = new HashMap<>();
	
	
	
	public static void evaluateExecutionDirectory(){
		File ed = null;	
		
		String path = argsMap.get(ARGUMENT_DIRECTORY);

		// A relative path is first resolved by File against the JVM's current directory, then
		// against the absolute working directory; a path found in neither is ignored and the
		// search below runs.
		if(path!=null) {
			File p = new File(path);
			if(p.exists()) {ed = p;}
			else {
				p = new File(new File("").getAbsolutePath(), path);
				if(p.exists()) {ed = p;}
			}		
		}
		if(ed != null) {
			setED(ed);
			return;
		}		
		log.debug("no execution directory in arguments. Evaluation from system properties");
		

		File workDir = new File(new File("").getAbsolutePath());
		log.debug("work dir: "+workDir);
		
		if(Env.isMac()){
			String jh = System.getProperty("java.home");
			log.debug("java.home: "+jh);
			if(jh.contains(".app")){
				File dir = new File(jh);
				// Climbs one parent at a time until the path ends in .app/Contents; getParentFile
				// yields null above the root, which ends the loop without a match.
				while (dir != null && dir.exists() && !dir.getAbsolutePath().endsWith(".app/Contents")) {
					dir = dir.getParentFile();
				}
				if (dir != null && dir.exists() && dir.getName().equals("Contents")) {
					log.debug("found exec dir under java.home ("+jh+")");
					setED(new File(dir.getAbsolutePath() + "/Resources"));
					return;
				}
			} else {
				String lp = System.getProperty("java.library.path");
				if (lp!= null) {
					log.debug("Try evaluation on system property java.library.path:" + jh);
					String lp1 = lp.split(";")[0];
					int i = lp1.indexOf(".app");
					if (i != -1) {
						// Only the first ;-separated entry is examined, and the cut keeps one
						// character past .app, e.g. /A/IDA.app/Contents/MacOS becomes /A/IDA.app/
						// before Contents/Resources is appended.
						String appRoot = lp1.substring(0, i+5);
						log.debug("found exec dir under java.library.path ("+lp+")");
						File f = new File(appRoot + "/Contents/Resources");
						if (f.exists()) {
							ed = f;
						} else {
							log.warn("edStr:" + appRoot + "/Contents");
						}
					} else {
						log.info("not an .app str: " + lp1);
					}
				} else {
					log.error("Undefined property java.library.path");
					UMH.error("Undefined property java.library.path");
				}
			}
			
		}
		log.info("ed:"+ed);
		if (ed == null) {
			String libDirName = "lib";

			String wdStr = workDir.getAbsolutePath();
			log.debug("no execution directory given by args. Evaluation based on user directory:" + wdStr);

			File parentFile = workDir.getParentFile();
			
			// Checked in this order; the first existing lib folder wins and its parent becomes the
			// execution directory, e.g. working dir /x/bin without lib but with /x/lib yields /x.
			var candidates = List.of(
					new File(workDir,libDirName), //same directory 
					new File(parentFile,libDirName), //parent directory
					new File(new File(parentFile,"IDA/deploy"),libDirName),
					new File(new File(workDir,"IDA/deploy"),libDirName)
					);
			
			ed = candidates.stream().filter(File::exists).findFirst().map(File::getParentFile).orElse(null);
		}
		if(ed!=null) {
			setED(ed);
		}else {
			// Last resorts: the bundle Resources folder under the working directory on macOS,
			// otherwise the working directory itself.
			if(Env.isMac()){
				File d = new File(workDir.getAbsolutePath() +"/IDA.app/Contents/Resources");
				if (d.exists()) {
					log.debug("setting execution directory based upon current directory");
					setED(d);
					return;
				}
			}
			setED(workDir);
		}
		
	}

	private static void setED(File ed) {
		try {
			// Canonical form removes .. and symbolic links; if that fails the path is kept as
			// given, so a directory is still set.
			ed = new File(ed.getCanonicalPath());
		} catch (IOException e) {
			log.warn("cannot transform execution directory to canonical form: " + ed.getAbsolutePath(), e);
		}
		PathResolver.setExecutionDirectory(ed);
		log.debug("Execution directory: "+PathResolver.getExecutionDirectory().getAbsolutePath());
	}
	
	
	public static void evaluateArguments(String[] args){
		
		startConditions = "start directory:"+new File("").getAbsolutePath()+" ; Argumente:"+Arrays.toString(args);
		arguments = args;
		
		for(String s: args){
			// An empty argument maps to a blank first character and is warned about like any
			// argument without a leading dash.
			char first = s.isEmpty() ? ' ' : s.charAt(0);
			if(first !='-') {
				log.warn("unknown argument '"+s+"'");
			} else {
				// Only the first = splits, so -dir=a=b gives name dir and value a=b; a repeated
				// name overwrites the earlier value.
				int equalIdx = s.indexOf('=');
				String argName, val=null;
				if(equalIdx == -1){
					argName = s.substring(1);
				}else{
					argName = s.substring(1, equalIdx);
					val = s.substring(equalIdx+1);
				}
				//put the argument
				argsMap.put(argName, val);
				if(argName.equals(ARGUMENT_LOG_LEVEL)){
					if (val!=null) {
						log.debug("Found argument:" + s);
						// log4j's toLevel falls back to DEBUG for a level name it does not
						// recognise.
						Level l = Level.toLevel(val);
						if (l != null) {
							log.debug("set log level:" + l);
							Logger.getRootLogger().setLevel(l);
						}
					}
				}else if(argName.equals(OPTION_ADMIN_MODE)){
					log.debug("Found argument:" + s);
					adminArgSet = true;
				}
			}
		}

		logVMArguments();

		log.info("System property os.arch=" + System.getProperty("os.arch"));
		log.info("System property user.dir=" + System.getProperty("user.dir"));
		log.info("System property file.encoding=" + System.getProperty("file.encoding"));
		log.info("System property java.library.path=" + System.getProperty("java.library.path"));
	}
	
	private static void logVMArguments(){
		RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();
		List<String> arguments = runtimeMxBean.getInputArguments();
		if(arguments == null){
			return;
		}
		for(int i=0;i<arguments.size();i++){
			String arg = arguments.get(i);
			log.trace("VMArgument "+(i+1)+": "+arg);
		}
	}

	public static String getArgument(String argName) {
		return argsMap.get(argName);
	}
	public static boolean hasOption(String argName) {
		return argsMap.containsKey(argName);
	}
}
