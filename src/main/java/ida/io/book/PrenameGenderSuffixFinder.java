/*
 * Derives word endings that separate female first names from male ones, from two classpath name
 * lists, and prints them as Java add statements. main reads both lists, then runs checkSet once in
 * each direction, and each call fills one of the two shared static TreeSets. The male pass runs
 * first while the female set is still empty, so ending-overlap warnings on stderr can only come
 * from the female pass. log then prints each set in sorted order, with the names that carry each
 * ending.
 */
package ida.io.book;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class PrenameGenderSuffixFinder {
	
	private static final Set<String> femaleSuffixes = new TreeSet<>();
	private static final Set<String> maleSuffixes = new TreeSet<>();
	
	
	public static void main(String[] args){
		List<String> fnames = readNames("femalePrenames.txt");
		List<String> mnames = readNames("malePrenames.txt");
		checkSet(mnames,fnames, maleSuffixes, femaleSuffixes);
		checkSet(fnames, mnames, femaleSuffixes, maleSuffixes);
		log(femaleSuffixes, fnames, "femaleNameEndings");
		log(maleSuffixes, mnames, "maleNameEndings");
	}

	/**
	 * Each printed line lists every name whose lowercase form ends with the suffix, separated by
	 * commas. Each suffix was cut from a name of this same list, so at least one name matches, and
	 * the final substring drops the comma after the last name.
	 */
	private static void log(Set<String> suffixes, List<String> names, String collectionName) {
		System.out.println("\n// " + suffixes.size() + " suffixes for " + collectionName);
		for(String suffix : suffixes){
			StringBuilder suffixLine = new StringBuilder(collectionName);
			suffixLine.append(".add(\"");
			suffixLine.append(suffix);
			suffixLine.append("\"); // ");
			for(String name : names){
				if(name.toLowerCase().endsWith(suffix)){
					suffixLine.append(name);
					suffixLine.append(",");
				}
			}
			System.out.println(suffixLine.substring(0, suffixLine.length() - 1));
		}
		
	}

	/**
	 * For each name, adds to suffixes the shortest lowercase ending that no name of the other list
	 * ends with. The other names are lowercased before the comparison, so case does not matter
	 * there.
	 */
	private static void checkSet(List<String> nameList, List<String> otherNamesList,
			Set<String> suffixes, Set<String> otherSuffixes) {
		for(String currentName : nameList) {
			// This both-lists check compares the exact strings before lowercasing, so names that
			// differ only in case pass it.
			if(otherNamesList.contains(currentName)) {
				throw new IllegalArgumentException("name is in both lists female and male:" + currentName);
			}
			currentName = currentName.toLowerCase();
			for(String suffix: suffixes){				
				if(currentName.endsWith(suffix)){
					continue;
				}
			}
			for(String otherSuffix :otherSuffixes) {				
				if(currentName.endsWith(otherSuffix)){
					// if there are such suffixes, then the end of the names overlap. This indicates an error
					System.err.println("name '" + currentName + "' ends with other genders suffix :" + otherSuffix);
				}
			}				
			// Tries endings from one letter up to the whole name. For "Maria" against "Ilia": "a"
			// and "ia" are shared, "ria" is not, so "ria" is added. If even the whole name is the
			// end of some other name, nothing is added for it.
			loop:for(int i = currentName.length() -1; i >=0 ; i--) {
				String end = currentName.substring(i);					
				for(String otherName :otherNamesList){				
					if(otherName.toLowerCase().endsWith(end)){
						continue loop;
					}
				}
				// end is not in other names
				suffixes.add(end);
				break loop;
			}
		}
	}

	/**
	 * Looks the file up through the class loader first, then relative to this class. Each line is
	 * trimmed, stripped of trailing digits and trimmed again, so "Anna 12" becomes "Anna"; blank
	 * results are skipped. A read error is printed, and the names read so far are kept. An empty
	 * list is returned as null.
	 */
	private static List<String> readNames(String fileName) {
		ClassLoader classLoader = PrenameGenderSuffixFinder.class.getClassLoader();
		URL res  = classLoader.getResource(fileName);
		if (res == null){
			res  = PrenameGenderSuffixFinder.class.getResource(fileName);
		}
		File file = new File(res.getFile());	
		List<String> names  = new ArrayList<String>(1000);
		if(!file.exists()) {
			throw new IllegalArgumentException("name file '" + file.getAbsolutePath() +"' not found");
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
			String line;
			while ((line=reader.readLine()) != null){	
				line = removeDigitsAtEnd(line.trim()).trim();
				if(line.isEmpty()){
					continue;
				}
				names.add(line);
			}
			reader.close();
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return names.isEmpty() ? null : names;
	}
	/**
	 * remove digits at the end of a string.
	 * Ex.: removeDigitsAtEnd("abc1234") => "abc"
	 * */
	public static String removeDigitsAtEnd(String str) {
	    // Walks back from the end while characters are digits, moving end to the first trailing
	    // digit. So "12" gives an empty string, and a string with no trailing digit comes back
	    // unchanged. Character.isDigit also accepts non-ASCII Unicode digits.
	    int end = str.length();
	    for (int i = end-1; i>=0; i--) {
	        char c = str.charAt(i);
	        if (Character.isDigit(c)) {
	            end = i;
	        } else {
	            break;
	        }
	    }
	    if (end == str.length()) {
	        return str;
	    } 
	    return str.substring(0, end);
	}
	
	

}
