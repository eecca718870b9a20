/*
 * Extracts professions from one line of an entry and returns what is left of that line.
 * readProfessionsList splits the line on commas and classifies each part's tokens through
 * ZoebischFunctions and the ZConst word sets. It adds each recognised profession to a list and
 * cuts it from a working copy of the line, and readProfessions stores the joined list on the
 * Person. Compounds that share a word part, written with "-und" or "und -", are expanded by
 * splitByAnd into whole words before testing. A part ending in a hyphen is carried forward as a
 * stem for the next part.
 */
package ida.io.book.zoebisch;

import ida.base.IDAStringOperations;
import ida.data.person.ExpectedPersonKeys;
import ida.data.person.Person;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.log4j.Logger;

public class ZoebischProfessionReader
{
    private static final Logger log = Logger.getLogger(ZoebischProfessionReader.class);

    /**
     * When nothing is found, the unchanged line is returned, which the caller reads as "no
     * professions here". Otherwise the list is stored joined by commas, such as "A,B", and the
     * remainder, possibly null, is returned.
     */
    public static String readProfessions(Person person, String line)
    {
        // <prof>, <prof>, <prof> (oder: <prof> oder <prof>), <prof> und <prof> ... und <prof> und -<prof>
        // something like <loc> sind: <prof> allowed at start.
        // <prof>(s) may be concatenated with and: Tonkünstlerleben, -arten, -offenbarungen.
        List<String> list = new ArrayList<>(1);
        String rest = readProfessionsList(line, list);
        if(list.isEmpty())
        {
            ZoebischPersonReader.LOGLINES.add("GROUPS/PROFESSIONS: !! NULL !!    <-   " + line);
            return line;
        }
        String groups = String.join(",",list);
        person.setPropertyValue( ExpectedPersonKeys.PROFESSIONS, groups);
        return rest;
    }

    public static String readProfessionsList(String origLine, List<String> list)
    {
        // Success is measured by growth of the list from its starting size, because recursive
        // calls add to the same list.
        final int initSize = list.size();
        String line = ZoebischFunctions.cutOffEnd(origLine);
        String[] parts = line.split(",");
        StringBuilder andConnectParts = new StringBuilder();
        for( String origPart: parts )
        {
            String part = origPart.trim();
            String part2 = IDAStringOperations.removeOutsideSurroundings(part);
            // A special profession is matched after its surroundings are removed, but it is cut
            // from the line as written.
            if( ZConst.specialProfessions.contains(part2) )
            {
                list.add(part2);
                line = line.replace(part, "");
                continue; // profession found
            }
            String[] tokens;
            if( part2.equals(part) ) // no Surroundings removed
            {
                // Hyphen stems from earlier parts, such as "Cell,", are prefixed so the split can
                // complete them with the ending of the following word.
                String toSplit = andConnectParts + part;
                tokens = splitByAnd(toSplit);
                // A failed split still returns a one-element array, so the whole string is then
                // treated as a single token.
                if( tokens != null ) // the single part can be split now
                {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < tokens.length; i++)
                    {
                        sb.append(tokens[i]);
                        if (i < tokens.length - 1)
                            sb.append(",");
                    }
                    part = sb.toString(); // should be correct now without "und-"
                }
                else
                    tokens = IDAStringOperations.getTokens(toSplit);
            }
            else
                tokens = new String[]{part2};

            String lastSpecialWord = null;
            // A pair like "X (-y)", where y starts with the profession ending found for it, is
            // merged into one token. This keeps the bracketed variant from being tested alone.
            if( tokens.length == 2 )
            {
                String secondWord = tokens[1];
                if( secondWord.startsWith("(-") && secondWord.charAt(secondWord.length()-1) == ')' )
                {
                    String sw = secondWord.substring( 2, secondWord.length()-1);
                    String end = ZoebischFunctions.getProfessionWordEnd(Character.toUpperCase(sw.charAt(0))+sw.substring(1));
                    if( end != null && sw.startsWith(end))
                    {
                        tokens[0] = tokens[0] + " " + secondWord;
                        tokens[1] = null;
                    }
                }
            }

            int found = 0;
            int unknownWords = 0;
            for( String token: tokens )
            {
                if( token == null )
                    continue; // merged into the first token above
                String ustoken = IDAStringOperations.removeOutsideSurroundings(token);
                String rtoken = ustoken;
                // One trailing period, closing quote, comma or semicolon is ignored when the token
                // is tested.
                char lastChar = rtoken.charAt(rtoken.length()-1);
                if( lastChar == '.' || lastChar == '“' || lastChar == ',' || lastChar == ';' )
                    rtoken = rtoken.substring(0, rtoken.length()-1);
                if( ZoebischFunctions.isProfession(rtoken) )
                {
                    // A preceding prefix word is joined to this profession and both are cut from
                    // the part. found counts the prefix as well.
                    if( lastSpecialWord != null )
                    {
                        rtoken = lastSpecialWord + " " + rtoken;
                        part = part.replace( lastSpecialWord + " " + token, "");
                        found++; // for lastSpecialWord
                        lastSpecialWord = null;
                    }
                    else
                        part = part.replace( token, "" ).trim();
                    list.add(rtoken);
                    found++;
                    // A found profession discards any pending hyphen stems.
                    andConnectParts = new StringBuilder();
                }
                else if( ZConst.professionPrefixWords.contains(ustoken) )
                    lastSpecialWord = ustoken;
                else if( ZConst.allowedNameWords.contains(token) )
                    part = part.replace( token, "" ).trim();
                else
                    unknownWords++;
            }
            // A single unrecognised token containing spaces is reparsed recursively as a line of
            // its own. A single token ending in "-" is removed from the line and kept as a stem
            // for the next part.
            if( found == 0 && tokens.length == 1 )
            {
                String token = tokens[0];
                if( token.indexOf(' ') != -1 )
                {
                    // professions splitted by " und -" (or " und")... or with descriptions
                    String rest = readProfessionsList(token, list);
                    if( rest != null )
                    {
                        if( !Objects.equals(rest, token) )
                            line = line.replace(token, rest);
                    }
                }
                else if( token.charAt( token.length()-1 ) == '-' )
                {
                    part = part.replace(token, "");
                    line = line.replace(origPart, part); // part with missing professions is removed.
                    andConnectParts.append(token, 0, token.length()-1).append(","); // e.g. 'Cell-' -> Cell in Cellist
                }
                // ignore one-word tokens without applicable prefix.
            }
            else if( found > 0 && unknownWords == 0 )
                line = line.replace( origPart, part );
        }
        // If the list did not grow, the original untrimmed line is returned. Otherwise leftover
        // punctuation and spaces are trimmed at both ends, and an empty rest becomes null.
        if( list.size() == initSize )
            return origLine;
        if( line.equals(origLine) )
            return line;
        line = IDAStringOperations.removeCharsAtBeginAndEnd(line, new char[] {'.', ',', ' ', ';', '-', '„', '“'} );
        return line.isEmpty() ? null : line;
    }

    /**
     * Splits "Stem1,Stem2-und Word". The profession ending found for the word after "-und" is
     * appended to each comma-separated stem before it, and the trimmed word becomes the last
     * element. The input comes back alone if it does not split into exactly two pieces, or if no
     * ending is known even after toAlphabeticWords.
     */
    private static String[] splitByHyphenAnd(String s)
    {
        // e.g. "Schwerdtfegermeist-und Musikalienhändler"
        String[] parts = s.split("-und");
        if( parts.length != 2 )
        {
            log.warn("cannot separate and analyse profession token '" + s + "'");
            return new String[]{ s };
        }
        String end = ZoebischFunctions.getProfessionWordEnd(parts[1]);
        if( end == null )
        {
            IDAStringOperations.toAlphabeticWords(parts);
            end = ZoebischFunctions.getProfessionWordEnd(parts[1]);
        }
        if( end== null )
        {
            log.warn("cannot separate and analyse profession token '" + s + "' - no known profession word ending in first part '"+parts[0]+"'");
            return new String[]{ s };
        }
        String[] toExtend = parts[0].split(",");
        String[] ret = new String[toExtend.length+1];
        for( int i=0; i<toExtend.length; i++ )
            ret[i] = replaceWrongConnectionResults(toExtend[i]+end);
        ret[ret.length-1] = parts[1].trim();
        return ret;
    }

    /**
     * Splits "Word und -Fragment". The second element becomes the first word with its known
     * profession ending cut off, plus the fragment. The input comes back alone if it does not
     * split into two pieces or no ending is known.
     */
    private static String[] splitByAndHyphen(String s)
    {
        // Komponist und -Musikalienhändler
        String[] parts = s.split("und -");
        if( parts.length != 2 )
        {
            log.warn("cannot separate and analyse profession token '" + s + "'");
            return new String[]{ s };
        }
        IDAStringOperations.toAlphabeticWords(parts);
        String end = ZoebischFunctions.getProfessionWordEnd(parts[0]);
        if( end== null )
        {
            log.warn("cannot separate and analyse profession token '" + s + "' - no known profession word ending in first part '"+parts[0]+"'");
            return new String[]{ s };
        }
        parts[1] = replaceWrongConnectionResults(parts[0].substring(0, parts[0].length()-end.length()) + parts[1]);
        return parts;
    }

    /**
     *
     * @param s a string that possibly contains 'und -' or "-und"
     * @return null, if no such und-string is given. Else an array with the profession parts.
     */
    public static String[] splitByAnd(String s)
    {
        // "-und" is tested first, so a string containing both forms is split at "-und".
        if( s.contains("-und") )
            return splitByHyphenAnd(s);
        if( s.contains("und -") )
            return splitByAndHyphen(s);
        return null;
    }

    /**
     * Corrects two compounds that stem-plus-ending joining produces wrongly. Every other word
     * passes through unchanged.
     */
    private static String replaceWrongConnectionResults(String s)
    {
        if( s.equals("Geigenmeister") )
            return "Geigenmachermeister";
        if( s.equals("Bäckermachermeister") )
            return "Bäckermeister";
        return s;
    }
}
