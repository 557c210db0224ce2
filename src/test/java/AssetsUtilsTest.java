import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** AssetsUtils reads F:/content.txt (a relative path here) and writes F:/content_zendanix.txt. */
public class AssetsUtilsTest {

	private final File dir = new File("F:");

	@After
	public void clean() {
		for (File f : dir.listFiles())
			f.delete();
		dir.delete();
	}

	@Test
	public void eachLineGetsTwentyOneShuffledCharactersHoldingItsAnswer() throws Exception {
		String[] names = { "西游记", "红楼梦", "水浒传", "三国演义", "还珠格格", "射雕英雄传" };
		StringBuilder in = new StringBuilder("名称|答案|图片\n");
		for (int i = 0; i < names.length; i++)
			in.append(names[i]).append('|').append(names[i]).append('|').append(i + 1).append(".png\n");
		dir.mkdir();
		Files.write(new File(dir, "content.txt").toPath(), in.toString().getBytes("GBK"));

		AssetsUtils.main(new String[0]);

		List<String> out = Files.readAllLines(new File(dir, "content_zendanix.txt").toPath(), Charset.defaultCharset());
		assertEquals(names.length, out.size());
		for (int i = 0; i < names.length; i++) {
			String[] line = out.get(i).split("\\|");
			assertEquals(21, line[0].length());
			assertEquals(names[i], line[1]);
			assertEquals((i + 1) + ".png", line[2]);
			for (char c : names[i].toCharArray())
				assertTrue(line[0].indexOf(c) >= 0);
		}
	}
}
