/*
 * Parses the head line of a Zoebisch entry into the name fields of a Person. readHeadLine first
 * moves a " s. " cross-reference into the caller's list. It then lets readHead break the
 * comma-separated head into a six-slot array, copies the non-null slots into Person properties and
 * adds slot 5 to the caller's list. readHead places an alternative name by the identifier that
 * ZoebischFunctions.getAltName finds. The name is kept as extra text, stored as a nickname, or
 * appended to the prename or the surname.
 */
package ida.io.book.zoebisch;

import ida.base.IDAStringOperations;
import ida.data.person.ExpectedPersonKeys;
import ida.data.person.Person;

import java.util.List;
import java.util.StringTokenizer;

public class ZoebischNameReader
{
    /**
     * Returns false only when readHead yields null. Otherwise it sets every non-null slot on the
     * person and appends the slot-5 text to additional, after any cross-reference added earlier.
     */
    public static boolean readHeadLine(Person person, String head, List<String> additional)
    {
        if( head != null && ZoebischBookTXTReader.isNewBeanLineSingle(head) )
        {
            // Only the first two pieces are used. For "X, Y s. Z" the head becomes "X, Y" and " s.
            // Z" goes to additional.
            String[] parts = head.split(" s. ");
            head = parts[0];
            additional.add(" s. " + parts[1].trim());
        }
        String[] elements = readHead(head);
        if( elements == null )
            return false;
        if( elements[0] != null )
            person.setPropertyValue(ExpectedPersonKeys.PRENAME, elements[0]);
        if( elements[1] != null )
            person.setPropertyValue(ExpectedPersonKeys.FIRST_NAME, elements[1]);
        if( elements[2] != null )
            person.setPropertyValue(ExpectedPersonKeys.NICKNAMES, elements[2]);
        if( elements[3] != null )
            person.setPropertyValue(ExpectedPersonKeys.SURNAME, elements[3]);
        if( elements[4] != null )
            person.setPropertyValue(ExpectedPersonKeys.BIRTH_NAME, elements[4]);
        if( elements[5] != null )
            additional.add(elements[5]);
        return true;
    }

    public static String[] readHead(String head)
    {
        head = head.trim();
        if( head.endsWith(",") )
            head = head.substring(0, head.length()-1);
        // Slot order is 0 prename, 1 first name, 2 nickname, 3 surname, 4 birth name and 5
        // unplaced alternative-name text. Slots left unset stay null and are skipped by
        // readHeadLine.
        String[] elements = new String[6];
        // A company header is stored whole as the surname, without splitting on commas.
        if( ZoebischFunctions.isCompanyHeader(head) )
        {
            elements[3] = head;
            return elements;
        }
        String[] parts = head.split(", ");
        if( parts.length == 1 )
        {
            elements[3] = parts[0];
            return elements;
        }
        // Handles the "Surname, Prename" form: "X, Y" gives surname X and prename Y.
        if( parts.length == 2 )
        {
            setPreSurNames(elements, parts[1], parts[0]);
            return elements;
        }
        // Everything after the second comma is rejoined, so "S, P, a, b" gives part3 "a, b" and
        // the later pieces stay together as one alternative-name part.
        String part3 = parts[2];
        if( parts.length > 3 )
        {
            StringBuilder p3 = new StringBuilder(part3);
            for( int i=3; i < parts.length; i++)
                p3.append(", ").append(parts[i]);
            part3 = p3.toString();
        }
        String prename = null;
        String surname = parts[0];
        String altNamePart = part3;
        String altIdentifier;
        // A leading "= " is dropped before the identifier is looked up.
        if( altNamePart.startsWith("= ") )
            altNamePart = altNamePart.substring(2);
        altIdentifier = ZoebischFunctions.getAltName(altNamePart);
        // When the third piece carries a recognised identifier, the second piece is the prename.
        if( altIdentifier != null )
            prename = parts[1];
        else
        {
            boolean isNick = false;
            // A third piece that opens with „ counts as a nickname only if
            // removeOutsideSurroundings actually shortens it. Otherwise it falls through to the
            // reversed reading below.
            if( part3.charAt(0) == '„' )
            {
                String potentialNick = IDAStringOperations.removeOutsideSurroundings(part3);
                if( potentialNick.length() != part3.length() )
                {
                    isNick = true;
                    prename = parts[1];
                    elements[2] = potentialNick;
                }
            }
            // In the reversed reading the third piece is the prename, and the second piece is
            // examined as the alternative name.
            if( !isNick )
            {
                prename = part3;
                altNamePart = parts[1];
                altIdentifier = ZoebischFunctions.getAltName(altNamePart);
            }
        }

        // Without an identifier the text is only kept as extra information in slot 5.
        if( altIdentifier == null )
        {
            setPreSurNames(elements, prename, surname);
            elements[5] = altNamePart;
            return elements;
        }
        if( altIdentifier.startsWith("angeblich") )
        {
            setPreSurNames(elements, prename, surname);
            elements[5] = altNamePart;
            return elements;
        }
        // For "genannt", the text after the identifier and its following space, stripped of
        // quotes, becomes the nickname.
        if( altIdentifier.equals("genannt") )
        {
            setPreSurNames(elements, prename, surname);
            elements[2] = IDAStringOperations.removeOutsideSurroundings(altNamePart.substring(altIdentifier.length()+1));
            return elements;
        }

        altNamePart = altNamePart.trim();
        if(altNamePart.startsWith("– "))
            altNamePart = altNamePart.substring(2);
        String altNameItself = altNamePart;
        // The bare alternative name is the text after the identifier, with inner surroundings
        // removed and a leading "..." dropped. It is used only to measure similarity.
        if( altNameItself.length() > altIdentifier.length() && altNameItself.startsWith(altIdentifier) )
            altNameItself = IDAStringOperations.removeInsideSurroundings(altNamePart.substring(altIdentifier.length()+1));
        if( altNameItself.startsWith("...") )
            altNameItself = altNameItself.substring(3).trim();
        // A multi-word alternative is appended after ", " to whichever of prename or surname gets
        // the smaller getDiffNumber; a tie goes to the surname. A single word is appended to the
        // prename after a space.
        if( new StringTokenizer(altNamePart).countTokens() > 1)
        {
            altNamePart = ", " + altNamePart;
            double diffFromPrename = IDAStringOperations.getDiffNumber(altNameItself, prename);
            double diffFromSurname = IDAStringOperations.getDiffNumber(altNameItself, surname);
            if( diffFromPrename < diffFromSurname )
                prename += altNamePart;
            else
                surname += altNamePart;
        }
        else
            prename += " "+ IDAStringOperations.removeInsideSurroundings(altNamePart);
        setPreSurNames(elements, prename, surname);
        return elements;
    }

    private static void setPreSurNames(String[] elements, String prename, String surname)
    {
        elements[0] = prename;
        elements[3] = surname;
    }
}
