import com.qihoo360.voicebarcode.CodingHelper;
import com.qihoo360.voicebarcode.Sender;

/**
 * 示例: 将文本编码, 解码回来, 并写成wav文件.<br>
 * Usage: java -Djava.library.path=target -cp target/classes example/SendExample.java TEXT out.wav
 */
public class SendExample {

	public static void main(String[] args) {
		String digits = CodingHelper.encode(args[0]);
		System.out.println("encoded: " + digits);
		System.out.println("decoded: " + CodingHelper.decode(digits));

		// createWav takes the raw text and encodes it itself; when it returns false, getErrorCode
		// says why.
		boolean written = Sender.createWav(args[0], args[1]);
		System.out.println("written: " + written + ", error code: " + Sender.getErrorCode());
	}
}
