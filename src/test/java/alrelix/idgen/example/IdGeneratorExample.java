package alrelix.idgen.example;

import alrelix.idgen.IdGenerator;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Spring XML 컨텍스트에 세 가지 ID 생성기를 설정하고 ID를 출력하는 예제
 */
public class IdGeneratorExample {

	/**
	 * 컨텍스트를 로딩하여 각 생성기의 ID를 출력한 후 컨텍스트를 닫는다.
	 * @param args 사용하지 않음
	 */
	public static void main(String[] args) {
		// Try-with-resources closes the context, and with it its beans, even if a call fails.
		try (ClassPathXmlApplicationContext context =
				new ClassPathXmlApplicationContext("alrelix/idgen/example/idgen-context.xml")) {
			for (String name : new String[] {"sequenceIdGenerator", "dbSequenceIdGenerator", "tableIdGenerator"}) {
				// This throws if the bean is missing or is not an IdGenerator.
				IdGenerator generator = context.getBean(name, IdGenerator.class);
				for (int inx = 0; inx < 3; inx++) {
					System.out.println(name + ": " + generator.generateNextId());
				}
			}
			// This uses the formatter registered under "order" instead of the global one.
			System.out.println("tableIdGenerator(order): "
					+ context.getBean("tableIdGenerator", IdGenerator.class).generateNextId("order"));
		}
	}
}
