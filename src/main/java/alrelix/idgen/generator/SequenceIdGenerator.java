package alrelix.idgen.generator;

import alrelix.idgen.AbstractIdGenerator;
import alrelix.util.DateUtil;

import java.text.DecimalFormat;

/**
 * 포맷형식을 적용하여 ID를 반환하게 하는 클래스
 */
public class SequenceIdGenerator extends AbstractIdGenerator {
	
	/** yyyyMMddHHmmssSSS 형태로 날짜  */
	private String standardDateFormat = "yyyyMMddHHmmssSSS";
	
	/** 시퀀스의 동시성제어를 위한 Seaphore */
	private static Object sequenceLock = new Object();
	
	/** 포맷적용을 위한 클래스 */
	private DecimalFormat standardSequenceFormat = null;
	
	/** 시퀀스 변수 */
	private static int sequence = 0;

	/** 시퀀스 영역의 길이 */
	private int sequenceSize = 5;
	
	/** 시퀀스의 Divider 계산*/
	private int sequenceDivider = 0;
	
	/** 설정파일에 명시된 JVM의 인스턴스 번호를 다시 변수에 설정 */
	private String instanceNumber;
	
	/** 설정파일의 호출자의 시스템명을 받아서 변수에 설정  */
	private String systemName;
	
	/** ON:온라인채널 ID, BA:배치채널 ID */
	private String globIdTypeCode = "ON";

	/**
	 * 날짜 포맷형식을 설정한다.
	 * @param standardDateFormat 날짜 포맷
	 */
	public void setStandardDateFormat(String standardDateFormat) {
		this.standardDateFormat = standardDateFormat;
	}
	
	/**
	 * 날짜 포맷형식을 조회한다.
	 * @return 날짜 포맷
	 */
	public String getStandardDateFormat() {
		return standardDateFormat;
	}
	
	/**
	 * sequence 사이즈를 설정한다.
	 * @param sequenceSize sequence 사이즈
	 */
	public void setSequenceSize(int sequenceSize) {
		this.sequenceSize = sequenceSize;
		StringBuilder strBuffer = new StringBuilder();
		for (int i = 0; i < this.sequenceSize; i++) {
			strBuffer.append("0");
		}
	
		this.standardSequenceFormat = new DecimalFormat(strBuffer.toString());
		// With sequenceSize 5 the pattern is "00000" and the divider is 100000. The counter then
		// cycles through 0..99999, and 42 prints as "00042".
		this.sequenceDivider = (int) Math.pow(10, sequenceSize);
	}
	
	/**
	 * 아이디 타입 코드을 설정한다.
	 * @param globIdTypeCode 아이디 분류코드
	 */
	public void setGlobIdTypeCode(String globIdTypeCode) {
		this.globIdTypeCode = globIdTypeCode;
	}
	
	/**
	 * 아이디 타입 코드을 반환한다.
	 * @return globIdTypeCode
	 */
	public String getGlobIdTypeCode() {
		return globIdTypeCode;
	}

	/**
	 * 인스턴스 번호를 설정한다.
	 * @param instanceNumber 설정파일로부터 전달받은 JVM 인스턴스 번호
	 */
	public void setInstanceNumber(String instanceNumber) {
		this.instanceNumber = instanceNumber;
	}

	/**
	 * 인스턴스 번호를 반환한다.
	 * @return 인스턴스 번호
	 */
	public String getInstanceNumber() {
		return instanceNumber;
	}
	
	/**
	 * 시스템명을 설정한다.
	 * @param systemName 시스템명
	 */
	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}
	
	/**
	 * 시스템명을 반환시킨다.
	 * @return 시스템명
	 */
	public String getSystemName() {
		return systemName;
	}

	/**
	 * ID를 생성하여 반환한다.
	 * @return id ID값
	 * @see alrelix.idgen.IdGenerator#generateNextId()
	 */
	public String generateNextId() {
		return getGlobalFormatter().getFormattedId(generateId());
	}

	/**
	 * 날짜, 시스템명, 인스턴스 번호, 시퀀스, 아이디 타입 코드를 조합하여 ID를 반환한다.
	 * @return id ID값
	 */
	private String generateId() {
		StringBuffer nextId = new StringBuffer();
		
		// The append order fixes the ID layout. With the defaults it is a 17-digit timestamp,
		// "CORE", "0101", a 5-digit counter and "ON". Two IDs from the same millisecond differ
		// only in the counter part.
		nextId.append(getMakeDateFormat())				 // YYYYMMDDHH24MISSSSS
			  .append(getMakeSystemName())				 // System Name
			  .append(getInstanceId())					 // JVM Instance ID
			  .append(getMakeSequence())				 // Sequence
			  .append(getGlobIdTypeCode());
			  
		return nextId.toString();
	}

	/**
	 * 설정파일에 설정된 instanceNumber 정보를 반환한다. 
	 * @return 인스턴트 번호
	 */
	private String getInstanceId() {
		// instanceNumber is the name of a system property, not the number itself. When that
		// name or property is unset, "0101" is used.
		return getInstanceNumber() == null ? "0101" : System.getProperty(getInstanceNumber(),"0101");
	}

	/**
	 * 현재시간을 설정된 날짜 포맷형식으로 반환한다.
	 * @return 현재시간
	 */
	public String getMakeDateFormat() {
		return DateUtil.getDate(getStandardDateFormat());
	}

	/**
	 * 설정파일에 설정된 시스템명 정보를 반환한다. 
	 * @return 설정파일에 설정된 시스템명 정보
	 */
	private String getMakeSystemName() {
		// systemName names a system property. When that name or property is unset, "CORE" is used.
		return getSystemName() == null ? "CORE" : System.getProperty(getSystemName(),"CORE");
	}

	/**
	 * sequence 값을 생성한다. yyyyMMddHHmmssSSSsequence 생성시
	 * sequence가 오버플로가 되는 것을 방어하기 위해 sequenceDivider
	 * 단위로 simple variable로 구성된다.
	 * @return 높은 가능성으로 유일성이 보장될 수 있는 값
	 */
	private String getMakeSequence() {
		
		String standardSequenceNo = null;
		// The counter and its lock are static, so every instance in the JVM shares one counter.
		// The format and divider belong to each instance, so each pads to its own width.
		synchronized (sequenceLock) {
			// sequenceSize가 설정되지 않은 경우 기본 길이로 포맷을 초기화한다.
			if (standardSequenceFormat == null) {
				// Lazy initialisation covers instances whose setSequenceSize was never called,
				// using the field default of 5.
				setSequenceSize(sequenceSize);
			}
			standardSequenceNo = standardSequenceFormat.format(Math.floorMod(++sequence,
					sequenceDivider));
		}
		
		return standardSequenceNo;
	}

	/**
	 * ID를 생성하여 반환한다.
	 * @param formatter 포맷
	 * @return nextId ID값
	 * @see alrelix.idgen.IdGenerator#generateNextId(String)
	 */
	public String generateNextId(String formatter) {
		return getFormatterMap(formatter).getFormattedId(generateId());
	}
}
