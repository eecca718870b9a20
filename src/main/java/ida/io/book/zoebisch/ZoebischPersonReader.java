/*
 * Builds one Person from the lines of a single Zoebisch entry, whose first line is the name head.
 * The constructor runs readAll, which sets metadata and source and parses the head through
 * ZoebischNameReader. It then finds the profession, location, birth and death lines among the
 * first lines after the head and passes them to the profession, location and date readers. All
 * steps share the line list: consumed text is replaced by its remainder, or the entry is set to
 * null, so later steps skip it. readRest finally stores whatever is left as specifics, and static
 * collections gather log lines and multi-page persons across all instances.
 */
package ida.io.book.zoebisch;

import ida.base.IDAStringOperations;
import ida.data.person.ExpectedPersonKeys;
import ida.data.person.Person;
import ida.data.properties.DateLocation;
import ida.data.properties.IDADate;
import ida.io.book.Line;

import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

public class ZoebischPersonReader
{
    /**
     * Source text for one line, several lines on one page, or a range across pages. The %d fields
     * are band, page and line numbers.
     */
    private static final String SOURCE_ONE_PAGE_ONE_LINE = "Zoebisch Band %d, Seite %d, Zeile %d";
    private static final String SOURCE_ONE_PAGE_MULTI_LINE = "Zoebisch Band %d, Seite %d, Zeile %d-%d";
    private static final String SOURCE_MULTIPLE_PAGE = "Zoebisch Band %d, Seite %d, Zeile %d - Seite %d, Zeile %d";
    private final List<Line> lines;
    /**
     * Shared by every instance. The TreeSet keeps the log lines sorted and drops duplicates.
     */
    public static final Set<String> LOGLINES = new TreeSet<>();

    private final Person person = new Person();

    /**
     * The ID is set after parsing, with getPrefix prepended, so id 42 gives "ZB42". A null id
     * leaves the ID unset, and a vetoed ID is only printed.
     */
    public ZoebischPersonReader(List<Line> lines, Integer id)
    {
        this.lines = lines;
        if( lines != null )
            readAll();

        if( id != null )
        {
            try
            {
                person.setID(getPrefix() + id);
            }
            catch(PropertyVetoException e)
            {
                e.printStackTrace();
            }
        }
    }

    protected String getPrefix()
    {
        return "ZB";
    }

    /**
     * @return the band number.
     */
    protected int getBandNr()
    {
        return 1;
    }

    public Person getPerson()
    {
        return person;
    }

    protected void readAll()
    {
        if( !readHeader() )
            return;

        // With only the head there is nothing to scan, but the address step and the rest
        // collection still run.
        if( lines.size() <= 1 )
        {   // only the name is possible
            person.trySetAddressFromName();
            readRest();
            return;
        }
        // -1 marks a line index that was not found.
        int birthLine = -1;
        int deathLine = -1;
        int professionsLine = -1;
        int locationsLine = -1;
        // Counts only non-null lines after the head, so null entries do not use up the 10-line
        // window.
        int realLineNumber = 0;
        for (int i = 1; i < lines.size(); i++)
        {
            Line line = lines.get(i);
            if( line == null || line.line == null )
                continue;
            String ls = line.line;
            if( ++realLineNumber > 10)
                break; // too far away for any info
            // Leading digits and spaces are stripped before the first character is tested. The
            // stripped text is written back only for birth and death lines.
            String rl = IDAStringOperations.removeDigitsAndCharsAtBegin(ls, new char[] {' '});
            if( rl.isEmpty() )
                continue;
            final char first = rl.charAt(0);
            // Only the first birth marker counts. A death marker ends the scan, so a found death
            // line always comes after a found birth line.
            if (birthLine == -1 && (first == '*' || rl.startsWith("Getauft")))
            {
                if (!rl.equals(ls))
                    line.line = rl;
                birthLine = i;
            } else if (first == '†' || rl.startsWith("Bestattet"))
            {
                if (!rl.equals(ls))
                    line.line = rl;
                deathLine = i;
                break;
            }
            else if (birthLine == -1)
            {
                if (realLineNumber == 1)
                {
                    professionsLine = i;
                } else if (realLineNumber == 2)
                {
                    locationsLine = i;
                }
                else
                    break; // too far away for any info
            }
        }

        // Locations are read only when a profession line exists. The search limit is the line
        // before the birth line, or the profession line itself when there is no birth line;
        // professions at 1 and birth at 3 give limit 2.
        if( professionsLine != -1 )
            readProfsLocs(professionsLine, locationsLine, Math.max(birthLine-1, professionsLine) );

        person.trySetAddressFromName(); // after names and professions, before birth/death

        readBirthDeath(birthLine, deathLine);
        readRest();
    }

    private boolean readHeader()
    {
        Line headLine = lines.get(0);
        person.setVersion(1);
        IDADate now = new IDADate( new Date() );
        person.setCreationDate(now);
        person.setLastChange(now);
        person.setInternal(false);
        String source = readSource();
        if( source != null )
            person.setPropertyValue(ExpectedPersonKeys.SOURCE, source);
        List<String> additionalHeaderInfos = new ArrayList<>(1);
        if( headLine != null && ZoebischNameReader.readHeadLine(person, headLine.line, additionalHeaderInfos ) )
        {
            LOGLINES.add( "HEAD:" + headLine.line + "   <-   " + person.getDisplayName() + " (SOURCE:"+source+")");
            // A parsed head is consumed. It is removed, or replaced by the first extra text such
            // as a cross-reference so that readRest still keeps it.
            if (additionalHeaderInfos.isEmpty())
                lines.set(0, null);
            else
                headLine.line = additionalHeaderInfos.get(0);
        }
        return true;
    }


    private void readProfsLocs(int professionsLine, int locationsLine, int lastPossibleLine)
    {
        // Without a separate location line, locations are searched in the profession line after
        // the professions have been cut from it.
        if( locationsLine == -1 )
            locationsLine = professionsLine;
        readProfessions(professionsLine, lastPossibleLine);
        readLocations( locationsLine, lastPossibleLine);
    }

    private void readLocations(int locationsLine, int lastPossibleLine)
    {
        if( readLocationsLine( locationsLine ) )
            return;
        // try first line
        if( readLocationsLine( 0 ) )
            return;
        while( locationsLine < lastPossibleLine )
        {
            locationsLine++;
            if( readLocationsLine( locationsLine ) )
                return;
        }
    }

    /**
     * A line counts as read when the reader returns text that differs from the trimmed input. A
     * null or blank remainder removes the entry; otherwise the remainder replaces the text.
     */
    private boolean readLocationsLine(int locationsLine)
    {
        Line locLine =  lines.get( locationsLine );
        if( locLine == null )
            return false;
        String origLine = locLine.line;
        if( origLine == null )
            return false; // originally null or already handled
        origLine = origLine.trim();
        String lineRest = readLocations( origLine );
        if( Objects.equals(lineRest, origLine) )
            return false; // not changed --> nothing found.
        if( lineRest == null || lineRest.trim().isEmpty() )
            lines.set( locationsLine, null );
        else
            locLine.line = lineRest;
        return true;
    }
    private void readProfessions(int professionsLine, int lastPossibleLine)
    {
        // try given line
        if( readProfessionLine( professionsLine ) )
            return;
        // try first line
        if( readProfessionLine( 0 ) )
            return;
        while( professionsLine < lastPossibleLine )
        {
            professionsLine++;
            if( readProfessionLine( professionsLine ) )
                return;
        }
    }

    private boolean readProfessionLine(int professionsLine)
    {
        Line profLine =  lines.get( professionsLine );
        if( profLine == null )
            return false;
        String origLine = profLine.line;
        if( origLine == null )
            return false; // originally null or already handled
        origLine = origLine.trim();
        String lineRest = readProfessions( origLine );
        if( Objects.equals(lineRest, origLine) )
            return false; // not changed --> nothing found.
        if( lineRest == null || lineRest.trim().isEmpty() )
            lines.set( professionsLine, null );
        else
            profLine.line = lineRest;
        return true;
    }

    public String readProfessions(String line)
    {
        return ZoebischProfessionReader.readProfessions(person, line);
    }

    private String readLocations(String line)
    {
        return ZoebischLocationReader.readLocations(person, line);
    }

    private void readBirthDeath(int birthLine, int deathLine)
    {
        if( birthLine != -1 )
        {
            // When more than one line lies between birth and death, those lines are joined with
            // spaces, read with useEnd false and left untouched. A single birth line is replaced
            // by the ignored remainder or removed.
            final boolean multipleLines = deathLine != -1 && deathLine > birthLine + 1;
            String ls;
            if (multipleLines)
            {
                StringBuilder sb = new StringBuilder();
                for( int i=birthLine; i < deathLine; i++ )
                {
                    Line l = lines.get(i);
                    if( l != null && l.line != null )
                        sb.append(l.line.trim()).append(" ");
                }
                ls = sb.toString();
            } else
                ls = lines.get(birthLine).line.trim();
            DateLocation birth = readBirth(ls, !multipleLines);
            if( !multipleLines && birth != null )
            {
                String newLine = birth.ignoredInfos;
                if (newLine != null && !newLine.isEmpty())
                    lines.get( birthLine ).line = newLine;
                else
                    lines.set( birthLine, null );
            }
        }
        // The death line is replaced by what the date reader ignored, or removed when nothing is
        // left. It stays as it was when readDeath returns null.
        if( deathLine != -1 )
        {
            String ls = lines.get( deathLine ).line.trim();
            DateLocation death = ZoebischDateReader.readDeath(person, ls);
            if( death != null )
            {
                String newLine = death.ignoredInfos;
                if (newLine != null && !newLine.isEmpty())
                    lines.get( deathLine ).line = newLine;
                else
                    lines.set( deathLine, null );
            }
        }
    }

    public DateLocation readBirth(String line)
    {
        return ZoebischDateReader.readBirth(person, line, true);
    }

    public DateLocation readDeath(String line)
    {
        return ZoebischDateReader.readDeath(person, line);
    }

    public DateLocation readBirth(String line, boolean useEnd)
    {
        return ZoebischDateReader.readBirth(person, line, useEnd);
    }


    /**
     * Each remaining non-blank line is trimmed and ended with a newline, and the joined text
     * becomes SPECIFICS. Collection stops at a line reading exactly "Violine" or "Viola", dropping
     * it and every line after it.
     */
    private void readRest()
    {
        StringBuilder sb = new StringBuilder(  );
        for( Line l : lines )
        {
            if (l == null || l.line == null || l.line.trim().isEmpty())
                continue;
            String ls = l.line.trim();
            if( ls.equals("Violine") || ls.equals("Viola") )
                break;
            sb.append(ls);
            sb.append("\n");
        }
        String rest = sb.toString();
        if( !rest.trim().isEmpty() )
            person.setPropertyValue( ExpectedPersonKeys.SPECIFICS, rest );
    }

    /**
     * Collects the persons whose entry spans more than one page, filled by readSource.
     */
    public static final List<Person> multi = new ArrayList<>(  );
    private String readSource()
    {
        Line head = lines.get( 0 );
        if( head == null )
            return null;
        Line last = lines.get( lines.size()-1 );
        int pageMin = head.pageNr;
        int pageMax = last.pageNr;
        int lineMin = head.lineNr;
        int lineMax = last.lineNr;
        if( pageMin == pageMax )
        {
            if( lineMin == lineMax )
                return String.format(SOURCE_ONE_PAGE_ONE_LINE, getBandNr(), pageMin, lineMin );
            else
                return String.format(SOURCE_ONE_PAGE_MULTI_LINE, getBandNr(), pageMin, lineMin, lineMax );
        }
        else
        {
            multi.add(person);
            return String.format(SOURCE_MULTIPLE_PAGE, getBandNr(), pageMin, lineMin, pageMax, lineMax );
        }
    }
}
