package alrelix.idgen.formatter;

/**
 * 기본 포맷형식에 대한 설정을 한다.
 */
public class DefaultIdGeneratorFormatter implements IdGeneratorFormatter {

	/** [접두문자열] Id Generator에 의해 생성된 sequence값에 붙을 문자열 */
	private String preFix = "";

	/** [구분자] Id가 조합될 때 들어갈 구분자 */
	private String seperator = "";

	/** [채움문자] Id의 sequence부분의 자리수가 모자를 때 채울 문자(예를들면 2가 생성되었을 때 sequence 영역이 4면 0002가 됨. 여기서 0)  */
	private String fillCharacter = "0";

	/** [시퀀스길이] Id의 시퀀스 영역의 길이(채움문자로 채울 길이) */
	private int sequenceSize = 9;

	/**
	 * (접두 문자열) 반환 
	 * @return preFix
	 */
	public String getPreFix() {
		return preFix;
	}


	/**
	 * (접두 문자열) 설정 
	 * @param preFix 접두문자열
	 */
	public void setPreFix(String preFix) {
		this.preFix = preFix;
	}


	/**
	 * (구분자) 반환 
	 * @return seperator
	 */
	public String getSeperator() {
		return seperator;
	}


	/**
	 * (구분자) 설정 
	 * @param seperator 구분자
	 */
	public void setSeperator(String seperator) {
		this.seperator = seperator;
	}


	/**
	 * (채움문자) 반환 
	 * @return fillCharacter
	 */
	public String getFillCharacter() {
		return fillCharacter;
	}


	/**
	 * (채움문자) 설정 
	 * @param fillCharacter 채움문자
	 */
	public void setFillCharacter(String fillCharacter) {
		this.fillCharacter = fillCharacter;
	}


	/**
	 * (시퀀스 길이) 반환 
	 * @return sequenceSize
	 */
	public int getSequenceSize() {
		return sequenceSize;
	}


	/**
	 * (시퀀스 길이) 설정 
	 * @param sequenceSize 시퀀스 길이
	 */
	public void setSequenceSize(int sequenceSize) {
		// A size of 0 or below disables padding.
		this.sequenceSize = sequenceSize;
	}


	/**
	 * 설정된 값에 따라 문자열을 포맷처리하여 반환한다.
	 * @param sequenceId 포맷처리할 문자열
	 * @return 포맷된 최종 프로퍼티
	 * @see alrelix.idgen.formatter.IdGeneratorFormatter#getFormattedId(java.lang.String)
	 */
	public String getFormattedId(String sequenceId) {
		// With the defaults the result is a plain 9-digit zero-padded number, e.g. "42" becomes
		// "000000042". This class never receives the global policy.
		return getPreFix() + getSeperator() + getFormattedSequence(sequenceId);
	}
	
	/**
	 * 시퀀스를 포맷처리한다.
	 * @param sequenceId 포맷처리할 문자열
	 * @return 포맷처리된 문자열
	 */
	private String getFormattedSequence(String sequenceId) {
		return fillCharacter(sequenceId);
	}

	/**
	 * 채움문자를 설정한다.
	 * @param sequenceId 포맷처리할 문자열
	 * @return 포맷처리된 문자열
	 */
	private String fillCharacter(String sequenceId) {
		int sequenceSize = getSequenceSize();
		int sequenceLength = sequenceId.length();
		
		StringBuffer strBuffer = new StringBuffer(20);
		// Appends one fill string for each position sequenceSize exceeds the sequence length, and
		// none when the sequence is already that long. A multi-character fill string is repeated
		// whole, so the result can be longer than sequenceSize.
		for (int inx = sequenceLength; inx < sequenceSize; inx++) {
			strBuffer.append(fillCharacter);
		}
		
		return strBuffer.toString() + sequenceId;
	}

}
