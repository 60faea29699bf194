package alrelix.idgen;

import alrelix.idgen.formatter.AbstracGlobalFormatter;
import alrelix.idgen.formatter.IdGeneratorFormatter;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.InitializingBean;

/**
 * ID 생성시 포맷을 처리하기 위한 기능을 제공한다.
 */
public abstract class AbstractIdGenerator implements IdGenerator, InitializingBean {

	/** ID 포맷 */
	private Map<String, IdGeneratorFormatter> formatterMap;

	/** Global 포맷 */
	private IdGeneratorFormatter globalFormatter;

	/**
	 * ID 포맷을 조회한다.
	 * @param idFormatter ID Property
	 * @return 설정된 포맷객체
	 */
	public IdGeneratorFormatter getFormatterMap(String idFormatter) {
		// Returns null when no formatter is registered under the key, and callers format the ID on
		// the result directly.
		return formatterMap.get(idFormatter);
	}
	
	/**
	 * ID 포맷을 설정한다. 키(key)값은 ID 설정시 이용될 문자열이고 값(value)은 포맷클래스이다.
	 * @param formatterMap ID 포맷
	 */
	public void setFormatterMap(Map<String, IdGeneratorFormatter> formatterMap) {
		this.formatterMap = formatterMap;
	}
	
	/**
	 * Global한 ID 포맷을 조회한다.
	 * @return 설정된 포맷객체
	 */
	public IdGeneratorFormatter getGlobalFormatter() {
		return globalFormatter;
	}

	/**
	 * Global한 ID 포맷을 설정한다.
	 * @param idGeneratorFormatter ID 포맷
	 */
	public void setGlobalFormatter(IdGeneratorFormatter idGeneratorFormatter) {
		this.globalFormatter = idGeneratorFormatter;
	}
	
	/**
	 * Global Formatter의 정책을 각 포맷에 반영한다.
	 */
	public void afterPropertiesSet() {
		// Spring calls this after all properties are set. Only map entries that are
		// AbstracGlobalFormatter instances receive the global policy. Other formatters keep their
		// own settings.
		if (globalFormatter != null) {
			// The global formatter must itself be an AbstracGlobalFormatter, because initPolicy in
			// DefaultGlobalFormatter accepts only that type.
			if (globalFormatter instanceof AbstracGlobalFormatter && formatterMap != null) {
				Set<String> set = formatterMap.keySet();
				Iterator<String> beanIds = set.iterator();
				while (beanIds.hasNext()) {
					String beanId = beanIds.next();
					Object formatter = formatterMap.get(beanId);
					if (formatter != null && formatter instanceof AbstracGlobalFormatter) {
						((AbstracGlobalFormatter) formatter).initPolicy(globalFormatter);	
					}
				}
			}
		}
	}
}
