package alrelix.idgen.exception;

/**
 * ID 생성 중 발생한 오류를 알리는 예외 클래스
 */
public class IdGeneratorException extends RuntimeException {

	/** 직렬화 버전 */
	private static final long serialVersionUID = 1L;

	/**
	 * 오류코드와 메시지로 예외를 생성한다. 오류코드는 메시지 앞에 붙는다.
	 * @param code 오류코드(예: DSOIDG001)
	 * @param message 메시지
	 */
	public IdGeneratorException(String code, String message) {
		// Codes are wrapped in brackets so callers and tests can find them with a substring match,
		// e.g. "[DSOIDG001] message".
		super("[" + code + "] " + message);
	}

	/**
	 * 오류코드, 메시지, 원인으로 예외를 생성한다. 오류코드는 메시지 앞에 붙는다.
	 * @param code 오류코드(예: DSOIDG002)
	 * @param message 메시지
	 * @param cause 원인 예외
	 */
	public IdGeneratorException(String code, String message, Throwable cause) {
		super("[" + code + "] " + message, cause);
	}

	/**
	 * 메시지와 원인으로 예외를 생성한다.
	 * @param message 메시지
	 * @param cause 원인 예외
	 */
	public IdGeneratorException(String message, Throwable cause) {
		// This constructor adds no code, so the message carries no "[code]" prefix.
		super(message, cause);
	}
}
