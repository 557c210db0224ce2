import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Builds the scrambled letter strings for each content.txt line and writes them to
 * content_zendanix.txt.
 */
public class AssetsUtils {
	
	private static Set<String> nameList = new HashSet<String>();
	private static Random random = new Random();

	/**
	 * Returns the characters of source plus filler characters taken from other loaded names,
	 * shuffled, 21 long (12 + 9). A 4-character source gets 17 filler characters.
	 */
	private static String getSelectStr(String source) {
		List<Integer> lst = new ArrayList<Integer>();
		List<Character> selectLst = new ArrayList<Character>();

		for(int i = 0; i < source.length(); i++) {
			selectLst.add(source.charAt(i));
		}

		List<String> nameList_ = new ArrayList<String>();
		
		nameList_.addAll(nameList);
		boolean find = false;
		// If source already has 21 or more characters, no filler is added and every character is
		// only shuffled.
		while(selectLst.size() < (12 + 9)) {
			int idx = Math.abs(random.nextInt()) % (nameList_.size());
			for(int j = 0; j < lst.size(); j++) {
				if(lst.get(j) == idx) { // 相同的退查；
					find = true;
					break;
				}
				find = false;
			}
			if(!find)
				lst.add(idx);
			String small = nameList_.get(idx);
			for(int j = 0; j < small.length(); j++) {
				selectLst.add(small.charAt(j));
				if(selectLst.size() == (12 + 9))
					break;
			}
			// Dropping the used name keeps one call from drawing it twice. nameList must hold
			// enough characters: once nameList_ is empty, the modulo divides by zero and throws.
			nameList_.remove(idx);
		}

		List<Character> objs = new ArrayList<Character>();
		while(selectLst.size() > 0) {
			int idx = Math.abs(random.nextInt()) % (selectLst.size());
			objs.add(selectLst.get(idx));
			selectLst.remove(idx);
		}

		// Arrays.toString gives "[a, b, c]". Removing spaces and commas leaves "[abc]", and
		// substring strips the brackets.
		String label = Arrays.toString(objs.toArray()).trim().replace(" ", "").trim().replace(",", "");
		return label.substring(1, label.length() - 1);
	}

	/**
	 * Reads the GBK file, skips its first line and collects field 1 of each '|' line. The set
	 * merges duplicates, and a line without '|' throws.
	 */
	private static void loadNameList() throws IOException {

		InputStreamReader in = new InputStreamReader(new FileInputStream("F:/content.txt"),"GBK");

		BufferedReader br  = new BufferedReader(in);
		br.readLine();
		String line;
		while((line = br.readLine()) != null) {
			String[] data = line.split("\\|");
			nameList.add(data[1]);
		}

		br.close();
		in.close();

	}

	public static void main(String[] args) throws IOException {	
		
		File file = new File("F:/content_zendanix.txt");
		BufferedWriter out = new BufferedWriter(new FileWriter(file));
		
		// Must run before getSelectStr, which draws its filler from nameList.
		loadNameList();
		
		InputStreamReader in = new InputStreamReader(new FileInputStream("F:/content.txt"),"GBK");

		BufferedReader br  = new BufferedReader(in);
		// The first line is a header, as in loadNameList.
		br.readLine();
		
		StringBuffer line = null;
		String str;
		while((str = br.readLine())!= null) {//一次读入一行数据
			String[] data = str.split("\\|");
			line = new StringBuffer(data[1]);
			
			if(getSelectStr(data[0]).length() != (12 + 9)){
				System.out.println("");
				System.out.println("");
				System.out.println("");
			}
			System.out.println(getSelectStr(data[0]) + "|" + getSelectStr(data[0]).length()+"|" +data[0].length() +"|" + line.toString());
			out.write(getSelectStr(data[0]) + "|" + line.toString()+ "|" + data[2]);
			out.newLine();
		}
		out.close();
		br.close();
		in.close();
	}
}
