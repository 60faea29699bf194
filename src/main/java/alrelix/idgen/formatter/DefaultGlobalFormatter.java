package alrelix.idgen.formatter;

import alrelix.idgen.exception.IdGeneratorException;

/**
 * Global 정책을 설정한다.
 */
public class DefaultGlobalFormatter extends AbstracGlobalFormatter<AbstracGlobalFormatter> {

	/**
	 * 포맷에 따라 문자열을 생성하여 반환한다.
	 * @param sequenceId 포맷처리할 문자열
	 * @return 포맷된 최종 프로퍼티
	 * @see alrelix.idgen.formatter.IdGeneratorFormatter#getFormattedId(String)
	 */
	public String getFormattedId(String sequenceId) {
		// Joins prefix, separator and padded sequence in that order. For example, prefix "ID",
		// separator "-", size 4, fill "0" and sequence "2" give "ID-0002".
		return getPreFix() + getSeperator() + getFormattedSequence(sequenceId);
	}
	
	private String getFormattedSequence(String sequenceId) {
		return fillCharacter(sequenceId);
	}

	/**
	 * 채움문자를 설정한다.
	 * @param sequenceId 포맷처리할 문자열
	 * @return 채움문자가 적용된 시퀀스
	 */
	private String fillCharacter(String sequenceId) {
		int sequenceSize = getSequenceSize();
		int sequenceLength = sequenceId.length();
		StringBuffer strBuffer = new StringBuffer(20);
		// Pads on the left only. A sequence already sequenceSize long or longer is returned
		// unchanged, never truncated.
		for (int inx = sequenceLength; inx < sequenceSize; inx++) {
			strBuffer.append(fillCharacter);
		}
		return strBuffer.toString() + sequenceId;
	}

	/**
	 * 설정되지 않은 항목에 전역 포맷정책을 반영한다.
	 * @param globalFormatter 전체적으로 적용할 전역 포맷
	 * @see alrelix.idgen.formatter.AbstracGlobalFormatter#initPolicy(Object)
	 */
	public void initPolicy(AbstracGlobalFormatter globalFormatter) {
		// Only fields still null, or a size of 0, are filled, so values set on this formatter win
		// over the global policy.
		if (globalFormatter == null) {
			throw new IdGeneratorException("DSOIDG001", "ID Formatter Global Policy instance should be " + this);
		}
		if (this.preFix == null) {
			this.preFix = globalFormatter.getPreFix() != null ? globalFormatter.getPreFix() : "";
		}
		if (this.seperator == null) {
			this.seperator = globalFormatter.getSeperator() != null ? globalFormatter.getSeperator() : "";
		}
		if (this.fillCharacter == null) {
			this.fillCharacter = globalFormatter.getFillCharacter() != null ? globalFormatter
					.getFillCharacter()
					: "";
		}
		if (this.sequenceSize == 0) {
			// When neither formatter sets a size, the default is 9 digits.
			this.sequenceSize = globalFormatter.getSequenceSize() != 0 ? globalFormatter.getSequenceSize() : 9;
		}
	}
}
