package alrelix.idgen;

/**
 * ID 생성을 위한 공통 interface(Generator)
 */
public interface IdGenerator {

	/**
	 * default 포맷에 의해 생성된 ID를 반환한다.
	 * @return ID
	 */
	public String generateNextId();

	/**
	 * 지정된 포멧에 의해 생성된 ID를 반환한다.
	 * @param formatter 포맷
	 * @return ID
	 */
	public String generateNextId(String formatter);
}
