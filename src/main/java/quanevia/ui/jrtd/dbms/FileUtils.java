package quanevia.ui.jrtd.dbms;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/** Saving text to a file. */
public class FileUtils {

    /** A save dialog with that title chooses the file that the text is written to. */
    public static void writeFile(String text, String title) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(title);
        if (chooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) return;
        try (Writer out = new FileWriter(chooser.getSelectedFile())) {
            out.write(text);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(null, "Could not save: " + e.getMessage());
        }
    }
}
