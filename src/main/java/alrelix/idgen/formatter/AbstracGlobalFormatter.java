package alrelix.idgen.formatter;

/**
 * Global한 설정을 처리하기 위한 추상 클래스
 */
public abstract class AbstracGlobalFormatter<T> implements IdGeneratorFormatter {

	/** [접두문자열] Id Generator에 의해 생성된 sequence값에 붙을 문자열 */
	protected String preFix = null;

	/** [구분자] Id가 조합될 때 들어갈 구분자 */
	protected String seperator = null;

	/** [채움문자] Id의 sequence부분의 자리수가 모자를 때 채울 문자(예를들면 2가 생성되었을 때 sequence 영역이 4면 0002가 됨. 여기서 0)  */
	protected String fillCharacter = null;

	/** [시퀀스길이] Id의 시퀀스 영역의 길이(채움문자로 채울 길이) */
	protected int sequenceSize = 0;

	/**
	 * globalFormatter 정책을 로딩한다.
	 * @param globalFormatter 전체적으로 적용할 포맷
	 */
	public abstract void initPolicy(T globalFormatter);
	
		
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
		// Null marks the prefix as unset, so initPolicy takes the global value. An empty string
		// counts as set and keeps the global prefix out.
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
		// Zero marks the size as unset. DefaultGlobalFormatter.initPolicy then takes the global
		// size, or 9 when that is also 0.
		this.sequenceSize = sequenceSize;
	}
}
