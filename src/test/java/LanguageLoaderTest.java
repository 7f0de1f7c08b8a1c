/*
 * Loads LanguageLoader in a fresh class loader whose path is the built classes plus chosen test
 * data folders. It calls ReadLangFile(3) by reflection and checks which file is read and that a
 * long file comes back whole.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

/** Job 13: LanguageLoader.ReadLangFile reads the texts from the classpath */
public class LanguageLoaderTest {

	/** ReadLangFile(3) of a LanguageLoader whose classpath is the built classes and these folders of test data */
	static Object readLangFile(String... dataFolders) throws Exception {
		URL[] path = new URL[dataFolders.length + 1];
		path[0] = new File("target/classes").toURI().toURL();
		for (int i = 0; i < dataFolders.length; i++) {
			path[i + 1] = Paths.get("src/test/data").resolve(dataFolders[i]).toUri().toURL();
		}
		// A null parent stops delegation to the test classpath, so only the listed folders supply
		// the text files.
		Class<?> loader = new URLClassLoader(path, null).loadClass("LanguageLoader");
		return loader.getMethod("ReadLangFile", int.class).invoke(loader.getConstructor().newInstance(), 3);
	}

	@Test
	public void readsIso88591ElseUtf8ElseAnswersNull() throws Exception {
		// Both folders: the ISO-8859-1 file wins. Only the UTF-8 folder: that file is read.
		// Neither: null.
		assertArrayEquals(new String[] { "Gr\u00fc\u00dfe", "zwei", "drei" }, (String[]) readLangFile("iso", "utf8"));
		assertArrayEquals(new String[] { "K\u00fcsse", "vier", "f\u00fcnf" }, (String[]) readLangFile("utf8"));
		assertNull(readLangFile());
	}

	@Test
	public void readsAFileOfMoreThan2000BytesWhole() throws Exception {
		String longText = new String(new char[2000]).replace('\0', 'x');
		Path folder = Files.createTempDirectory("long");
		// The third line alone holds 2000 bytes.
		Files.write(folder.resolve("utf8.txt"), ("eins\nzwei\n" + longText).getBytes("UTF-8"));
		assertArrayEquals(new String[] { "eins", "zwei", longText }, (String[]) readLangFile(folder.toString()));
	}
}
