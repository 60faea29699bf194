package alrelix.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 날짜 처리를 위한 유틸리티 클래스
 */
public class DateUtil {

	/**
	 * 현재시간을 지정된 패턴의 문자열로 반환한다.
	 * @param pattern 날짜 패턴(예: yyyyMMddHHmmssSSS)
	 * @return 패턴으로 포맷된 현재시간
	 */
	public static String getDate(String pattern) {
		// A new formatter is built on every call because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
