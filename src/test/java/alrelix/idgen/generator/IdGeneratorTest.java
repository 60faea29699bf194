package alrelix.idgen.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import alrelix.idgen.exception.IdGeneratorException;
import alrelix.idgen.formatter.IdGeneratorFormatter;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.concurrent.FutureTask;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;

/**
 * 예제 Spring 컨텍스트로 설정한 ID 생성기들의 테스트
 */
public class IdGeneratorTest {

	/** 예제 컨텍스트 */
	private ClassPathXmlApplicationContext context;

	/** 컨텍스트의 메모리 H2 DB */
	private DataSource dataSource;

	/**
	 * 예제 컨텍스트를 로딩한다.
	 */
	@Before
	public void setUp() {
		context = new ClassPathXmlApplicationContext("alrelix/idgen/example/idgen-context.xml");
		dataSource = context.getBean(DataSource.class);
	}

	/**
	 * 예제 컨텍스트를 닫는다.
	 */
	@After
	public void tearDown() {
		context.close();
		// The property is cleared so it does not leak into other tests.
		System.clearProperty("idgen.system");
	}

	/**
	 * 날짜, 시스템명, 인스턴스 번호, 시퀀스, 아이디 타입 코드로 ID를 만든다.
	 */
	@Test
	public void sequenceIdGeneratorJoinsTimeSystemInstanceAndCounter() throws Exception {
		// The property must be set before generating, because its value appears in the ID.
		System.setProperty("idgen.system", "WEB");
		SequenceIdGenerator generator = context.getBean(SequenceIdGenerator.class);
		long before = System.currentTimeMillis();
		String first = generator.generateNextId();
		String second = generator.generateNextId();

		// The ID is "ID-", a 17-digit yyyyMMddHHmmssSSS time, the system name, "0101", a 5-digit
		// counter and "ON".
		assertTrue(first, first.matches("ID-\\d{17}WEB0101\\d{5}ON"));
		// Characters 3 to 19 are the timestamp that follows "ID-".
		long time = new SimpleDateFormat("yyyyMMddHHmmssSSS").parse(first.substring(3, 20)).getTime();
		assertTrue(time >= before && time <= System.currentTimeMillis());
		assertNotEquals(first, second);

		SequenceIdGenerator unnamed = new SequenceIdGenerator();
		unnamed.setGlobalFormatter(generator.getGlobalFormatter());
		// A generator built outside the context yields "CORE", even though idgen.system is still
		// "WEB".
		assertTrue(unnamed.generateNextId().matches("ID-\\d{17}CORE0101\\d{5}ON"));
	}

	/**
	 * DB 시퀀스의 연속된 값을 전역 포맷으로 반환하고, 조회 오류를 코드로 구분한다.
	 */
	@Test
	public void dbSequenceIdGeneratorReadsSequence() {
		DBSequenceIdGenerator generator = context.getBean(DBSequenceIdGenerator.class);
		// The numbering starts at 1 because setUp loads a fresh context for each test.
		assertEquals("ID-000000001", generator.generateNextId());
		assertEquals("ID-000000002", generator.generateNextId());

		// A query that returns no row fails with DSOIDG002, while a failing SQL statement fails
		// with DSOIDG003.
		generator.setQuery("SELECT NEXT_ID FROM IDS WHERE 1 = 0");
		assertCode("DSOIDG002", generator::generateNextId);
		generator.setQuery("SELECT NEXT VALUE FOR NO_SUCH_SEQ");
		assertCode("DSOIDG003", generator::generateNextId);
		// With no settings, afterPropertiesSet rejects the generator.
		assertThrows(IllegalArgumentException.class, new DBSequenceIdGenerator()::afterPropertiesSet);
	}

	/**
	 * 블록 단위로 ID를 이어서 발급하고 테이블에는 현재 블록의 마지막 ID를 남긴다.
	 */
	@Test
	public void tableIdGeneratorHandsOutBlocks() {
		TableIdGenerator generator = context.getBean(TableIdGenerator.class);
		for (int id = 1; id <= 4; id++) {
			assertEquals(String.format("ID-%09d", id), generator.generateNextId());
		}
		// ID 4 opened a second block, and the table holds that block's last ID, 6.
		assertEquals(6L, storedId("ORDERS"));
	}

	/**
	 * 다른 인스턴스가 같은 키의 블록을 가져가는 중이면 그 커밋을 기다려 다음 블록을 가져온다.
	 */
	@Test
	public void tableIdGeneratorWaitsForAnotherInstancesBlock() throws Exception {
		// With block size 2, these two calls use IDs 1 to 2 and leave 2 in the table.
		TableIdGenerator generator = tableIdGenerator("IDS");
		generator.generateNextId();
		generator.generateNextId();
		try (Connection other = dataSource.getConnection()) {
			// Without auto-commit, the update keeps the row locked until commit.
			other.setAutoCommit(false);
			other.prepareStatement("UPDATE IDS SET NEXT_ID = NEXT_ID + 2").executeUpdate();
			// The third call needs a new block, so it blocks on the locked row.
			FutureTask<String> next = new FutureTask<>(generator::generateNextId);
			new Thread(next).start();
			// The pause lets the thread reach the lock before the commit. The outcome is the same
			// either way.
			Thread.sleep(300);
			other.commit();
			// After the commit the table holds 4, so the next block is 5 to 6.
			assertEquals("ID-000000005", next.get());
		}
		assertEquals(6L, storedId("DECIMALS"));
	}

	/**
	 * BigDecimal 경로도 같은 방식으로 블록을 발급한다.
	 */
	@Test
	public void tableIdGeneratorHandsOutDecimalBlocks() {
		TableIdGenerator generator = tableIdGenerator("IDS");
		generator.setDecimalEnabled(true);
		// Blocks are 1 to 2 and then 3 to 4, so the table ends at 4.
		assertEquals("ID-000000001", generator.generateNextId());
		assertEquals("ID-000000002", generator.generateNextId());
		assertEquals("ID-000000003", generator.generateNextId());
		assertEquals(4L, storedId("DECIMALS"));
	}

	/**
	 * 테이블이 없으면 DSOIDG004, 트랜잭션 매니저가 없으면 호출시 실패한다.
	 */
	@Test
	public void tableIdGeneratorReportsErrors() {
		assertCode("DSOIDG004", tableIdGenerator("NO_SUCH_TABLE")::generateNextId);

		// afterPropertiesSet is skipped, so the missing transaction manager surfaces only when an
		// ID is requested.
		TableIdGenerator generator = new TableIdGenerator();
		generator.setDataSource(dataSource);
		IdGeneratorException e = assertThrows(IdGeneratorException.class, generator::generateNextId);
		assertTrue(e.getCause() instanceof IllegalArgumentException);
	}

	/**
	 * 이름으로 등록된 포맷으로 ID를 포맷한다.
	 */
	@Test
	public void namedFormatterFormatsId() {
		// The "order" formatter pads to 5 digits after "ORD-".
		assertEquals("ORD-00001", context.getBean(DBSequenceIdGenerator.class).generateNextId("order"));
	}

	/**
	 * 컨텍스트의 DB에 blockSize 2로 설정한 테이블 생성기를 만든다.
	 * @param idTable 테이블명
	 * @return 생성기
	 */
	private TableIdGenerator tableIdGenerator(String idTable) {
		TableIdGenerator generator = new TableIdGenerator();
		generator.setDataSource(dataSource);
		generator.setTransactionManager(new DataSourceTransactionManager(dataSource));
		generator.setIdTable(idTable);
		generator.setKeyColumn("TABLE_NAME");
		generator.setSequenceColumn("NEXT_ID");
		// Every helper generator shares the DECIMALS row.
		generator.setKeyName("DECIMALS");
		generator.setBlockSize(2);
		generator.setGlobalFormatter(context.getBean("globalFormatter", IdGeneratorFormatter.class));
		generator.afterPropertiesSet();
		return generator;
	}

	/**
	 * 카운터 테이블에 저장된 값을 조회한다.
	 * @param keyName 키이름
	 * @return 저장된 값
	 */
	private long storedId(String keyName) {
		// This always reads table IDS, and it throws if the key has no row.
		return new JdbcTemplate(dataSource).queryForObject("SELECT NEXT_ID FROM IDS WHERE TABLE_NAME = ?", Long.class, keyName);
	}

	/**
	 * 오류코드를 담은 IdGeneratorException이 발생하는지 확인한다.
	 * @param code 오류코드
	 * @param call 호출
	 */
	private static void assertCode(String code, ThrowingRunnable call) {
		IdGeneratorException e = assertThrows(IdGeneratorException.class, call);
		assertTrue(e.getMessage(), e.getMessage().contains(code));
	}
}
