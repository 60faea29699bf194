/*
 * Checks that a named formatter registered on a sequence generator takes the global policy only
 * for fields it leaves unset, once afterPropertiesSet runs. Also checks that the default formatter
 * zero-pads to nine places and that initPolicy with no policy fails with DSOIDG001.
 */
package alrelix.idgen.formatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import alrelix.idgen.exception.IdGeneratorException;
import alrelix.idgen.generator.SequenceIdGenerator;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * 전역 포맷 정책과 기본 포맷의 테스트
 */
public class FormatterTest {

	/**
	 * afterPropertiesSet은 설정되지 않은 항목만 전역 정책으로 채운다.
	 */
	@Test
	public void globalPolicyFillsOnlyUnsetFields() {
		DefaultGlobalFormatter global = new DefaultGlobalFormatter();
		global.setPreFix("G");
		global.setSeperator("-");
		global.setFillCharacter("0");
		DefaultGlobalFormatter named = new DefaultGlobalFormatter();
		named.setPreFix("N");
		named.setFillCharacter("*");
		Map<String, IdGeneratorFormatter> formatterMap = new HashMap<String, IdGeneratorFormatter>();
		formatterMap.put("named", named);

		SequenceIdGenerator generator = new SequenceIdGenerator();
		generator.setGlobalFormatter(global);
		generator.setFormatterMap(formatterMap);
		// This call applies the global policy, so it must come before formatting; the named
		// formatter gains the global separator but keeps its own prefix and fill character.
		generator.afterPropertiesSet();

		// Prefix N, then the global "-", then "7" left-padded with '*' to nine characters.
		assertEquals("N-********7", named.getFormattedId("7"));
	}

	/**
	 * 기본 포맷은 9자리 0으로 채우고, 전역 정책이 없으면 DSOIDG001이다.
	 */
	@Test
	public void defaultFormatterPadsAndNullPolicyFails() {
		assertEquals("000000042", new DefaultIdGeneratorFormatter().getFormattedId("42"));
		IdGeneratorException e = assertThrows(IdGeneratorException.class, () -> new DefaultGlobalFormatter().initPolicy(null));
		assertTrue(e.getMessage().contains("DSOIDG001"));
	}
}
