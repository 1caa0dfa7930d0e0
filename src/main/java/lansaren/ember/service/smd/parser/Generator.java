/*
 * Regenerates the SyntheticRule parser sources with the ANTLR tool: it empties the generated
 * package directory under the given project home, then has ANTLR write a visitor-style parser
 * there without listener classes.
 */
package lansaren.ember.service.smd.parser;

import java.io.File;
import java.nio.file.Path;

import org.antlr.v4.Tool;

public class Generator {
   public static void main(String[] args) {
      if (args.length < 1) {
         System.out.println("Please specify project home directory");
         System.exit(1);
      }

      final Path projectHome = new File(args[0]).toPath();
      final String packageName = "lansaren.ember.service.smd.parser.generated";
      final Path grammarPath = projectHome.resolve("src/main/java/lansaren/ember/service/smd/parser/SyntheticRule.g4");
      final Path generatedPath = projectHome.resolve("src/main/java/lansaren/ember/service/smd/parser/generated");

      // Must run before Tool.main, or the fresh output would be deleted.
      clearGenerated(generatedPath);

      Tool.main(new String[] {
            grammarPath.toString(),
            "-package",
            packageName,
            "-o",
            generatedPath.toString(),
            "-no-listener",
            "-visitor"
      });
   }

   private static void clearGenerated(Path directory) {
      // A missing directory makes listFiles return null; a non-empty subdirectory fails to delete
      // and throws.
      for (File file : directory.toFile().listFiles()) {
         if (!file.delete()) {
            throw new IllegalStateException("Can't remove file: " + file.getAbsolutePath());
         }
      }
   }
}
