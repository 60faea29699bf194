package alrelix.idgen.generator;

import alrelix.idgen.AbstractIdGenerator;
import alrelix.idgen.exception.IdGeneratorException;

import java.math.BigDecimal;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * 테이블을 이용해서 ID를 생성하는 클래스
 */
public class TableIdGenerator extends AbstractIdGenerator {
	
	/** Id 생성시 에러등과 관련된 로그의 출력을 위한 로거 */
	private static final Logger LOGGER = LoggerFactory.getLogger(TableIdGenerator.class);

	/** ID 저장할 테이블명 */
	private String idTable = null;

	/** ID 와 키이름과의 맵핑 컬럼명 */
	private String keyColumn = null;

	/** ID 컬럼명  */
	private String sequenceColumn = null;

	/** 키이름 */
	private String keyName = null;

	/** DB 컨넥션 파라미터 */
	private DataSource dataSource = null;

	/** 쿼리 재시도 건수 */
	private int retryCount = 1;

	/** 아이디의 BigDecimal 허용 여부 */
	private boolean decimalEnabled = false;

	/** id 생성시 한번에 블록으로 가져올 사이즈(기본 1건씩 생성) */
	private int blockSize = 1;

	/** 할당량 */
	private int mAllocated = Integer.MAX_VALUE;

	/** 처음 생성한 sequence ID */
	private Object firstSequenceId;

	/** 동시성 처리를 위한 semaphore */
	private final Object mSemaphore = new Object();

	/** Spring JDBC Template 오브젝트  */
	private JdbcTemplate jdbcTemplate = null;

	/** Spring Transaction Template 오브젝트 */
	private TransactionTemplate transactionTemplate = null;

	/**
	 * id 생성시 한번에 블록으로 가져올 사이즈를 조회한다.
	 * @return blockSize id 생성시 한번에 블록으로 가져올 사이즈
	 */
	public int getBlockSize() {
		return blockSize;
	}

	/**
	 * id 생성시 한번에 블록으로 가져올 사이즈를 설정한다.
	 * @param blockSize id 생성시 한번에 블록으로 가져올 사이즈
	 */
	public void setBlockSize(int blockSize) {
		// A blockSize of 0 becomes 1, so each block holds at least one ID.
		if (blockSize == 0) {
			this.blockSize = 1;
		} else {
			this.blockSize = blockSize;
		}
	}

	/**
	 * Id 테이블 명을 반환한다.
	 * @return idTable Id 테이블 명 
	 */
	public String getIdTable() {
		return idTable;
	}
	
	/**
	 * Id 테이블 명을 설정한다.
	 * @param idTable Id 테이블 명
	 */
	public void setIdTable(String idTable) {
		this.idTable = idTable;
	}
	
	/**
	 * 키컬럼명을 반환한다.
	 * @return 키컬럼명
	 */
	public String getKeyColumn() {
		return keyColumn;
	}
	
	/**
	 * 키컬럼명을 설정한다.
	 * @param keyColumn 키컬럼명
	 */
	public void setKeyColumn(String keyColumn) {
		this.keyColumn = keyColumn;
	}
	
	/**
	 * Id 컬럼명을 반환한다.
	 * @return Id 컬럼명
	 */
	public String getSequenceColumn() {
		return sequenceColumn;
	}
	
	/**
	 * Id 컬럼명을 설정한다.
	 * @param sequenceColumn Id 컬럼명
	 */
	public void setSequenceColumn(String sequenceColumn) {
		this.sequenceColumn = sequenceColumn;
	}
	
	/**
	 * 키이름을 반환한다.
	 * @return 키이름
	 */
	public String getKeyName() {
		return keyName;
	}
	
	/**
	 * 키이름을 설정한다.
	 * @param keyName 키이름
	 */
	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}
	
	/**
	 * DB 컨넥션 파라미터를 반환한다.
	 * @return dataSource
	 */
	public DataSource getDataSource() {
		return dataSource;
	}

	/**
	 * sequence id 생성시 사용되는 트랜잭션을 위해 트랜잭션 매니저를 설정한다.
	 * @param transactionManager 트랜잭션 매니저(Spring Lib)
	 */
	public void setTransactionManager(PlatformTransactionManager transactionManager) {
		this.transactionTemplate = new TransactionTemplate(transactionManager);
		// REQUIRES_NEW commits the counter update in its own transaction, apart from the caller's.
		// A caller rollback therefore does not return issued IDs to the table.
		this.transactionTemplate.setPropagationBehavior(TransactionTemplate.PROPAGATION_REQUIRES_NEW);
		this.transactionTemplate.setIsolationLevel(TransactionTemplate.ISOLATION_READ_COMMITTED);
	}

	/**
	 * DB 컨넥션 파라미터를 설정한다.
	 * @param dataSource 설정파일에 정의된 DB 정보 변수
	 */
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
		this.jdbcTemplate = new JdbcTemplate(this.dataSource);
	}

	/**
	 * 쿼리 재시도 건수를 반환한다.
	 * @return getRetryCount 쿼리 재시도 건수
	 */
	public int getRetryCount() {
		return retryCount;
	}

	/**
	 * 쿼리 재시도 건수를 설정한다.
	 * @param retryCount 쿼리 재시도 건수
	 */
	public void setRetryCount(int retryCount) {
		// A retryCount of 0 becomes 1, so the update is attempted at least once.
		if (retryCount == 0) {
			this.retryCount = 1;
		} else {
			this.retryCount = retryCount;
		}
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
	 * ID 테이블을 조회하여 다음 ID를 반환하고 테이블 값을 블록 단위로 증가시킨다.
	 * @param status 트랜잭션 상태
	 * @return id ID값
	 * @throws IdGeneratorException Exception 발생시에
	 */
	private Object generateId(TransactionStatus status) {
		if (jdbcTemplate == null) {
			throw new IllegalArgumentException("Property 'dataSource' is required");
		}
		Object nextId = null;
		Object currentId = null;
		
		// Table and column names are joined into the SQL from configuration. Only the key name and
		// the values are bound parameters. FOR UPDATE locks the row until this transaction ends, so
		// another instance with the same key name waits and then reads the updated counter.
		String selectQuery = "SELECT " + getSequenceColumn() + " FROM " + getIdTable() + " WHERE "
				+ getKeyColumn() + " = ? FOR UPDATE";
		try {
			if (isDecimalEnabled()) {
				try {
					currentId = jdbcTemplate.queryForObject(selectQuery, new Object[] {getKeyName()}, BigDecimal.class);
				}
				catch (EmptyResultDataAccessException erdae) {
					currentId = null;
				}
	
				// When no row exists for the key, blockSize is stored and 1 is returned, so the
				// first block is 1..blockSize. This runs inside the select try, so an insert
				// failure is reported as DSOIDG004 or DSOIDG005.
				if (currentId == null) {
					insertInitId(isDecimalEnabled(), blockSize);
					return new BigDecimal("1");
				}
				nextId =((BigDecimal) currentId).add(new BigDecimal(1));
			} else {
				try {
					currentId = jdbcTemplate.queryForObject(selectQuery, new Object[] {getKeyName()}, Long.class);
				}
				catch (EmptyResultDataAccessException erdae) {
					// In the Long path, -1 marks a missing row.
					currentId = -1L; 
				}
				if ((Long) currentId == -1L) {
					insertInitId(isDecimalEnabled(), blockSize);
					return new Long("1");
				}
				// nextId is the first ID of the new block. Example: a stored value of 30 with
				// blockSize 10 returns 31, the table becomes 40, and IDs 31..40 are handed out.
				nextId =((Long) currentId) + 1;
			}
		} catch (DataAccessException e) {
			// DataAccessException is a RuntimeException, so it must be caught first. Both branches
			// mark the new transaction rollback-only and use different codes.
			status.setRollbackOnly();
			LOGGER.error("generater is select query {}! The keyColumn : {}", "DataAccessException", getKeyName());
			throw new IdGeneratorException("DSOIDG004", "generater is select query DataAccessException! The keyColumn : " + getKeyName(), e);
		} catch (RuntimeException re) {
			status.setRollbackOnly();
			LOGGER.error("generater is select query {}! The keyColumn : {}", "RuntimeException", getKeyName());
			throw new IdGeneratorException("DSOIDG005", "generater is select query RuntimeException! The keyColumn : " + getKeyName(), re);
		}
		// 갱신된 레코드가 없으면 retry 처리한다.
		retryUpdate(status, currentId);

		return nextId;
	}

	/**
	 * 최초 아이디값을 생성한다.
	 * @param useBigDecimals BigDecimal 사용 여부
	 * @param blockSize 한번에 생성될 아이디 사이즈
	 */
	private void insertInitId(boolean useBigDecimals, int blockSize) {
		Object initId = null;
		String insertSql = "INSERT INTO " + getIdTable() + " (" + getKeyColumn() + ","
				+ getSequenceColumn() + ") VALUES( ?, ? )";
		if (useBigDecimals)
			initId = new BigDecimal(blockSize);
		else
			initId = new Long(blockSize);

		jdbcTemplate.update(insertSql, new Object[] {getKeyName(), initId});
	}

	/**
	 * 갱신된 레코드 Count가 0개 이하인 경우 Retry 한다.
	 * @param status TransAction Status
	 * @param currentId 조회된 ID
	 * @throws IdGeneratorException Exception 발생시에
	 */
	private void retryUpdate(TransactionStatus status, Object currentId) {

		// The table ends at currentId + blockSize, which is the last ID of this block.
		Object newNextId = null;
		String updateQuery = "UPDATE " + getIdTable() + " SET " + getSequenceColumn() + " = ? WHERE "
			+ getKeyColumn() + " = ? ";
		if (isDecimalEnabled()) {
			newNextId =((BigDecimal) currentId).add(new BigDecimal(blockSize));

		} else {
			newNextId =((Long) currentId) + blockSize;
		}
		
		// Loops only while the update matches no row. Any exception ends the loop at once.
		for (int inx = 0; inx < getRetryCount(); inx++) {
			try {
				int affected = jdbcTemplate.update(updateQuery, new Object[] {newNextId, getKeyName()});
				
				if (affected > 0)
					break;		// 처리에 성공하면 Loop을 빠져나감
				
			} catch (DataAccessException e) {
				status.setRollbackOnly();
				LOGGER.error("generater is update query {}! The sequenceColumn : {} , The keyColumn : {} ", new Object[] {"DataAccessException", newNextId.toString(), getKeyName()});
				throw new IdGeneratorException("DSOIDG006", "generater is update query DataAccessException! The sequenceColumn : " + currentId + " , The keyColumn : " + getKeyName(), e);
			} catch (RuntimeException re) {
				status.setRollbackOnly();
				LOGGER.error("generater is update query {}! The sequenceColumn : {} , The keyColumn : {} ", new Object[] {"RuntimeException", newNextId.toString(), getKeyName()});
				throw new IdGeneratorException("DSOIDG007", "generater is update query RuntimeException! The sequenceColumn : " + currentId + " , The keyColumn : " + getKeyName(), re);
			}
		}
	}
	
	/**
	 * ID를 생성하여 반환한다. 동시성을 고려한다. 
	 * @return id ID값
	 * @throws IdGeneratorException Exception 발생시에
	 */
	public String generateNextId() {
		return getGlobalFormatter().getFormattedId(generateSyncTransactionId());
	}

	/**
	 * ID를 생성하여 반환한다. 동시성 처리를 고려하여 Synchronized를 사용하고 트랜잭션을 위해 분리함.
	 * @throws IdGeneratorException Exception 발생시에 
	 */
	private String generateSyncTransactionId() {
		String nextSequenceId = null;
		// The lock is per instance and spans both the block counter and the database round trip.
		// Threads sharing this generator never get the same ID from one block.
		synchronized (mSemaphore) {
			try {
				nextSequenceId = getCheckedNextId();
			} catch (Exception e) {
				// IdGeneratorException passes through unchanged. Anything else is wrapped, such as
				// the IllegalArgumentException for a missing dataSource or transactionManager.
				if (e instanceof IdGeneratorException) {
					LOGGER.error("ID Generater [ " + TableIdGenerator.class.getName() + " ] happened Exception!", e);
					throw (IdGeneratorException) e;
				}
				LOGGER.error("ID Generater [ " + TableIdGenerator.class.getName() + " ] happened Exception!", e);
				throw new IdGeneratorException("ID Generater [ " + TableIdGenerator.class.getName() + " ] happened Exception!", e);
			}
		}
		return nextSequenceId;
	}

	/**
	 * ID Generator를 참조하여 아이디를 블록(blockSize)단위로 생성한다.
	 * ID생성 횟수가 blockSize와 같아지면 다시 아이디를 생성한다.
	 * @return 값이 추가된 NextId
	 * @throws IdGeneratorException Exception 발생시에
	 */
	private String getCheckedNextId() throws Exception {
		// mAllocated starts at Integer.MAX_VALUE, so the first call always fetches a block.
		if (mAllocated >= blockSize) {
			try {
				firstSequenceId = generateTransactionId();
				mAllocated = 0;
			} catch (Exception be) {
				// Keeps the next call fetching a new block instead of counting on from the
				// previous firstSequenceId.
				mAllocated = Integer.MAX_VALUE;
				throw be;
			}
		}
		if (isDecimalEnabled()) {
			// Example: with firstSequenceId 31 and blockSize 10, mAllocated 0..9 yields 31..40.
			BigDecimal id =((BigDecimal) firstSequenceId).add(new BigDecimal(mAllocated));
			mAllocated++;
			return id.toString();
		}
		long id = (Long) firstSequenceId + mAllocated;
		mAllocated++;
		return Long.toString(id);
	}

	/**
	 * 트랜잭션을 위해 분리한다.
	 * @return Object ID
	 * @throws IdGeneratorException Exception 발생시에
	 */
	private Object generateTransactionId() {
		// Checked on each call rather than at startup.
		if (transactionTemplate == null) {
			throw new IllegalArgumentException("Property 'transactionManager' is required");
		}
		return transactionTemplate.execute(new TransactionCallback<Object>() {
			public Object doInTransaction(TransactionStatus status) {
				return generateId(status);
			}
		});
	}

	/**
	 * 생성된 ID에 지정된 ID Formatter를 적용하여 반환한다.
	 * @param formatter ID 포맷
	 * @return id ID값
	 * @throws IdGeneratorException Exception 발생시에
	 * @see alrelix.idgen.IdGenerator#generateNextId(String)
	 */
	public String generateNextId(String formatter) {
		return getFormatterMap(formatter).getFormattedId(generateSyncTransactionId());
	}
}
