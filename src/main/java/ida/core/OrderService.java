/*
 * Leads the user to a licence order mail. openOrderLicenseMail shows a terms dialog: its first
 * button opens the terms page and shows the dialog again, its second continues to
 * openOrderLicenseMail2, and cancelling does nothing. openOrderLicenseMail2 fills the ORDER_TEXT
 * template with the product name, terms link, this computer's MAC address, version, desired prefix
 * and user name. It shows the result in a modal InfoMailService dialog, and all texts come from
 * Trans entries with German defaults.
 */
package ida.core;

import ida.base.FileOperations;
import ida.base.ReleaseInfos;
import ida.base.gui.basement.WindowTools;
import ida.config.user.UserData;
import ida.gui.tools.mail.InfoMailService;

import java.awt.Component;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import tf.base.Trans;

public class OrderService {

	private static final Logger log = Logger.getLogger( OrderService.class );
	public static final Trans GENERAL_BUSINESS_TERMS_URL = new Trans( "GENERAL_BUSINESS_TERMS_URL", "https://www.vendor.example/agb" );

	/**
	 * The six %s fill in order with product name, terms URL, MAC address, version, prefix and
	 * name; the arguments passed for ORDER_TEXT must keep that order.
	 */
	private static final Trans ORDER_TEXT = new Trans( "ORDER_TEXT"
			, "Sehr geehrter Herr Beispiel,\n\n" +
			  "hiermit bestelle ich eine Einzellizenz für %s\n" +
			  "und den damit verbundenen Freischaltcode für meine Testversion.\n" +
			  "Ich habe die Allgemeinen Geschäftsbedingungen auf %s gelesen und bin damit einverstanden.\n" +
			  "MAC-Adresse: %s, IDA-Version: %s\n\n" +
			  "Gewünschtes IDA-Präfix: %s\n\n" +
			  "Mit freundlichen Grüßen\n%s" );
	
	private static final Trans ORDER_SUBJECT = new Trans( "ORDER_SUBJECT", "Bestellung einer Einzellizenz" );
	private static final Trans GENERAL_BUSINESS_TERMS = new Trans( "GENERAL_BUSINESS_TERMS", "Allgemeine Geschäftsbedingungen" );
	private static final Trans GTC = new Trans( "GTC", "Hinweis: Mit Absendung einer Bestellung erklären Sie sich mit unseren Allgemeinen Geschäftsbedingungen einverstanden." );
	private static final Trans CONTINUE = new Trans( "CONTINUE", "Weiter zur Bestellmail" );
	private static final Trans OPEN_X = new Trans( "OPEN_X", "Öffne %s" );
	private static final Trans CANCEL = new Trans( "CANCEL", "Abbruch" );
	private static final Trans MISSING_NAME = new Trans( "MISSING_NAME", "Ihr Name" );
	/**
	 * Put into the mail in place of the prefix while the user still has the "TEST" prefix.
	 */
	private static final Trans PREFIX_DESC = new Trans( "PREFIX_DESC", "(hier zwei- bis vierstellige Buchstabenfolge eingeben, z.B. Initialen/Firmenkennung)" );

	public static void openOrderLicenseMail( Component parent )
	{
		String message = GTC.getTranslation();
        String title = GENERAL_BUSINESS_TERMS.getTranslation();
        String[] options = { OPEN_X.getTranslation( title ),
        		CONTINUE.getTranslation(),
        		CANCEL.getTranslation() };
        Icon icon= null;
		int optionType = JOptionPane.YES_NO_CANCEL_OPTION;
        int messageType = JOptionPane.WARNING_MESSAGE;
        String initialValue = options[0];
        // Returns the chosen button index: 0 is YES_OPTION and 1 is NO_OPTION; cancel (2) and
        // closing the dialog (-1) match neither branch.
        int opt = JOptionPane.showOptionDialog( parent, message, title, optionType, messageType, icon, options, initialValue );

        if( opt == JOptionPane.YES_OPTION )
        {
        	try
			{
				FileOperations.startURL( new URL( GENERAL_BUSINESS_TERMS_URL.getTranslation() ) );
				// Shows the dialog again after opening the terms page, so the user still has to
				// choose to continue or cancel.
				openOrderLicenseMail( parent );
			}
			catch( MalformedURLException e )
			{
				log.error( "gtc url is wrong!", e );
			}
        }
        else if( opt == JOptionPane.NO_OPTION )
        	openOrderLicenseMail2();
	}

	public static void openOrderLicenseMail2()
	{
		String macAddress;
		try
		{
			macAddress = IDALicense.getComputerMacAddress();
		}
		catch( UnknownMacAddressException e1 )
		{
			log.error( "cannot fetch mac addess for license mail order", e1 );
			// The mail is still offered when the address cannot be read; this text only appears in
			// the mail body.
			macAddress = "UNKNOWN";
		}

		String prefix = UserData.getUserPrefix();
		prefix = "TEST".equals( prefix ) ? PREFIX_DESC.getTranslation() : prefix;
		String name = UserData.getUserName();
		if( name==null ) name = MISSING_NAME.getTranslation();
		String text = ORDER_TEXT.getTranslation( ReleaseInfos.SOFTWARE_NAME.getTranslation()

				, GENERAL_BUSINESS_TERMS_URL.getTranslation()
				, macAddress, ReleaseInfos.getVersion()
				, prefix
				, name );

		String subject = ORDER_SUBJECT.getTranslation();
		InfoMailService sms = new InfoMailService( WindowTools.getCurrentUserWindow(), null, subject, text, false );
		// Set modal before becoming visible, so setVisible blocks until the mail dialog is closed.
		sms.getMailDialog().setModal( true );
		sms.getMailDialog().setVisible( true );
	}
}
