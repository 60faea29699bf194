package alrelix.idgen.formatter;

/**
 * ID 포맷을 처리하기 위한 공통 interface(Formatter)
 */
public interface IdGeneratorFormatter {

	/**
	 * 포맷에 따라 ID를 반환한다.
	 * @param sequenceId 시퀀스 아이디(순번부분)
	 * @return 포맷된 최종 프로퍼티
	 */
	public String getFormattedId(String sequenceId);
}
