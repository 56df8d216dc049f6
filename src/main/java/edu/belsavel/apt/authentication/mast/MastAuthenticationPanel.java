/*
 * Asks the user for a MAST API token in a Swing dialog and supplies it as credentials through
 * AuthenticationProvider. The constructor lays out a banner, a label, a password field and a link
 * button that opens the token page in a browser. canProvideCredentials returns true without a
 * dialog when the MAST_API_TOKEN environment variable is set. Otherwise it pre-fills the field
 * from the encrypted value in user Preferences, shows the dialog and saves the field's contents
 * again. getPassword reads the environment variable first and the stored value second, so a token
 * typed in the dialog is seen only after canProvideCredentials has saved it.
 */
package edu.belsavel.apt.authentication.mast;

import edu.belsavel.apt.authentication.AuthenticationProvider;
import edu.belsavel.utilities.BrowserLauncher;
import edu.belsavel.utilities.StringEncrypter;
import edu.belsavel.utilities.view.TinaOptionPane;

import java.awt.event.ActionEvent;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;

/**
 * Presents a JOptionPane to authenticate an account for the MAST portal
 */
class MastAuthenticationPanel implements AuthenticationProvider {

    private static final String MAST_API_TOKEN = "MAST_API_TOKEN";
    private static final String BELSAVEL_BANNER = "/images/belsavel_pri_combo_mark_horizonal_white_bkgd.png";
    private static final String MAST_TOKEN_URL = "https://auth.mast.belsavel.edu/token";

    /**
     * Loaded once when the class initialises, from a classpath resource next to this class.
     */
    private static final ImageIcon HEADER = new ImageIcon(MastAuthenticationPanel.class.getResource(BELSAVEL_BANNER));

    private final Box vbox = Box.createVerticalBox();
    private final JPasswordField tokenField = new JPasswordField();
    /**
     * The button label is HTML so the address shows as a link, and clicking it opens that address
     * in the browser.
     */
    private final Action tokenAction =
            new AbstractAction(String.format("<html>Manage MAST tokens at: <a href=%s>%s</a>", MAST_TOKEN_URL, MAST_TOKEN_URL)) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    BrowserLauncher.openURL(MAST_TOKEN_URL, false);
                }
            };

    /**
     * Constructor builds the dialog
     */
    MastAuthenticationPanel() {
        vbox.add(new JLabel(HEADER));
        vbox.add(new JSeparator());
        vbox.add(new JLabel("MAST API Token:"));
        vbox.add(tokenField);
        JButton button = new JButton(tokenAction);
        button.setBorder(BorderFactory.createEmptyBorder());
        vbox.add(button);
    }

    @Override
    public boolean canProvideCredentials() {
        if (System.getenv(MAST_API_TOKEN) != null) {
            return true;
        }
        tokenField.setText(retrieveToken());
        int option = TinaOptionPane.showConfirmDialog(null, vbox, "MAST Authentication", JOptionPane.OK_CANCEL_OPTION, -1);
        // The field is saved whether the user pressed OK or Cancel, so edits made before
        // cancelling are kept.
        storeToken();
        return option == JOptionPane.OK_OPTION;
    }

    @Override
    public String getUsername() {
        // The local account name is returned; the MAST login path reads only the password.
        return System.getProperty("user.name");
    }

    @Override
    public char[] getPassword() {
        String envvar = System.getenv(MAST_API_TOKEN);
        // The environment variable takes priority; with neither source the result is an empty
        // token, because retrieveToken returns "" when nothing is stored or decryption fails.
        String token = (envvar != null) ? envvar : retrieveToken();
        return token.toCharArray();
    }

    // Encrypt and store the token for later.
    private void storeToken() {
        try {
            // The same DESede encrypter is used here and in retrieveToken, so a stored value
            // decrypts back to the typed token; an encryption error skips storing silently.
            StringEncrypter encrypter = new StringEncrypter("DESede");
            Preferences.userNodeForPackage(getClass())
                       .put(MAST_API_TOKEN, encrypter.encrypt(String.valueOf(tokenField.getPassword())));
        } catch (StringEncrypter.EncryptionException consumed) {
        }
    }

    // Retrieve and decrypt the token, if found.
    private String retrieveToken() {
        try {
            StringEncrypter encrypter = new StringEncrypter("DESede");
            String token = Preferences.userNodeForPackage(getClass()).get(MAST_API_TOKEN, null);
            // The preference is absent until storeToken has run once, and that case gives "".
            return (token != null) ? encrypter.decrypt(token) : "";
        } catch (StringEncrypter.EncryptionException consumed) {
            return "";
        }
    }


}
