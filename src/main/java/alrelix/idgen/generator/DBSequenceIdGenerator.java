package alrelix.idgen.generator;

import alrelix.idgen.AbstractIdGenerator;
import alrelix.idgen.exception.IdGeneratorException;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * DB 시퀀스를 조회하는 SQL을 이용해서 ID를 생성하는 클래스
 */
public class DBSequenceIdGenerator extends AbstractIdGenerator {

	/** Id 생성시 에러등과 관련된 로그의 출력을 위한 로거 */
	private static final Logger LOGGER = LoggerFactory.getLogger(DBSequenceIdGenerator.class);

	/** 다음 시퀀스 값을 조회하는 SQL */
	private String query = null;

	/** Spring DB 컨넥션 파라미터 */
	private DataSource dataSource = null;

	/** 아이디의 BigDecimal 허용 여부 */
	private boolean decimalEnabled = false;

	/** Spring JDBC Template 오브젝트  */
	private JdbcTemplate jdbcTemplate = null;

	/**
	 * Id SQL 설정값을 반환한다.
	 * @return SQL
	 */
	public String getQuery() {
		return query;
	}

	/**
	 * Id SQL 값을 변경한다.
	 * @param query SQL
	 */
	public void setQuery(String query) {
		this.query = query;
	}

	/**
	 * DB 컨넥션 파라미터를 반환한다.
	 * @return dataSource
	 */
	public DataSource getDataSource() {
		return dataSource;
	}

	/**
	 * DB 컨넥션 파라미터를 설정한다.
	 * @param dataSource 설정파일에 정의된 DB 정보 변수
	 */
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
		// The JdbcTemplate exists only after this setter runs. afterPropertiesSet rejects a
		// missing dataSource, so generateId always finds it set.
		this.jdbcTemplate = new JdbcTemplate(getDataSource());
	}

	/**
	 * BigDecimal 허용 설정여부를 확인한다.
	 * @return true(BigDecimal 허용) or false(BigDecimal 허용하지 않음)
	 */
	public boolean isDecimalEnabled() {
		return decimalEnabled;
	}

	/**
	 * BigDecimal 허용 설정을 변경한다.
	 * @param decimalEnabled true(BigDecimal 허용) or false(BigDecimal 허용하지 않음)
	 */
	public void setDecimalEnabled(boolean decimalEnabled) {
		this.decimalEnabled = decimalEnabled;
	}

	/**
	 * 생성된 ID에 Global ID Formatter를 적용하여 반환한다.
	 * @return formattedId ID Formatter를 적용하여 변환된 값
	 * @throws IdGeneratorException Exception 발생시에
	 */
	public String generateNextId() {
		// Always uses the global formatter, never the map entries.
		return getGlobalFormatter().getFormattedId(generateId());
	}
	
	/**
	 * Sequence ID를 생성하는 SQL을 실행하여 ID를 반환한다.
	 * @return id ID값
	 * @throws IdGeneratorException Exception 발생시에
	 */
	private String generateId() {

		String nextId = null;

		try {
			// The query must return exactly one row with one column. The value is read as a String
			// so the formatter can pad it.
			nextId = jdbcTemplate.queryForObject(getQuery(), String.class);
		} catch (EmptyResultDataAccessException emptyException) {
			// Zero rows becomes DSOIDG002. This catch must stay above the general Exception catch.
			LOGGER.error(emptyException.toString());
			throw new IdGeneratorException("DSOIDG002", emptyException.toString(), emptyException);
		} catch (Exception e) {
			// Every other failure becomes DSOIDG003, including a result with more than one row.
			LOGGER.error("SQL Processing Error!!", e);
			throw new IdGeneratorException("DSOIDG003", "SQL Processing Error!!", e);
		}
		return nextId;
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

	/**
	 * dataSource Property를 검토하기 위해 사용한다.
	 * @throws IllegalArgumentException dataSource Property 값이 널일 때 
	 * @see alrelix.idgen.AbstractIdGenerator#afterPropertiesSet()
	 */
	public void afterPropertiesSet() {
		// The global policy is pushed to the formatters before the dataSource check. A missing
		// dataSource still fails bean creation.
		super.afterPropertiesSet();
		if (dataSource == null) {
			throw new IllegalArgumentException("Property 'dataSource' is required.");
		}
	}
}
