package t3.utils.codegen;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import t3.utils.codegen.python.PythonCodeGenerator;
import t3.utils.codegen.ruby.RubyCodeGenerator;
import t3.utils.codegen.shell.MongoShellCodeGenerator;

/**
 * The code generators of the Query Code tabs, one for each language; each call gives a new one.
 */
public final class CodeGeneratorFactory {
	private static final List<Supplier<BaseCodeGenerator>> GENERATORS = Arrays.asList(MongoShellCodeGenerator::new,
			PythonCodeGenerator::new, RubyCodeGenerator::new);

	private CodeGeneratorFactory() {
	}

	/** A generator of each language, in the order the tabs list them. */
	public static List<BaseCodeGenerator> getGenerators() {
		return GENERATORS.stream().map(Supplier::get).collect(java.util.stream.Collectors.toList());
	}

	/** The generator of the language of the given name (in any case), or null if there is none. */
	public static BaseCodeGenerator forLanguage(String name) {
		for (Supplier<BaseCodeGenerator> supplier : GENERATORS) {
			BaseCodeGenerator generator = supplier.get();
			if (generator.getName().equalsIgnoreCase(name)) {
				return generator;
			}
		}
		return null;
	}
}
