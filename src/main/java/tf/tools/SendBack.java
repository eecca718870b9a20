/*
 * Holds one Trans constant, made of a key and a German text, that asks the user to attach a file
 * by hand.
 */
package tf.tools;

import tf.base.Trans;

/**
 * Texts for sending prepared files back by mail.
 */
public class SendBack {

	public static final Trans ATTACH_ME_NOTICE = new Trans("ATTACH_ME_NOTICE", "Bitte hängen Sie die vorbereitete Datei von Hand an diese E-Mail an.");

}
