// Stand-in for the game (Minecraft 1.16): its options, kept as key:value lines in options.txt in the working directory.
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class Options {
    private final File file = new File("options.txt");
    public double gamma = 0.5D;

    public void load() {
        if (!this.file.exists()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(this.file))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // Only the gamma key is read and written; the game's options.txt carries many
                // more.
                String[] entry = line.split(":", 2);
                String key = entry[0];
                if ("gamma".equals(key)) {
                    this.gamma = Double.parseDouble(entry[1]);
                }
            }
        } catch (IOException e) {
            Minecraft.log("Failed to load options: " + e);
        }
    }

    public void save() {
        try (PrintWriter writer = new PrintWriter(new FileWriter(this.file))) {
            writer.println("gamma:" + this.gamma);
        } catch (IOException e) {
            Minecraft.log("Failed to save options: " + e);
        }
    }
}
