package com.teldavel.junit.spring;

import com.rjrudin.teldavel.client.ResourceManagerSupport;
import com.rjrudin.teldavel.xcc.XccTemplate;
import com.teldavel.client.helper.DatabaseClientProvider;
import com.teldavel.junit.BaseTestHelper;
import com.teldavel.junit.Fragment;
import com.teldavel.junit.NamespaceProvider;
import com.teldavel.junit.TeldaVelNamespaceProvider;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Assert;
import org.junit.runner.RunWith;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.util.StreamUtils;
import org.xmlunit.builder.DiffBuilder;
import org.xmlunit.diff.Diff;

/**
 * Stand-in (stubs/) for the TeldaVel test framework: the base of Spring tests against a server, with
 * helpers and resources made from the context's client provider and XCC template.
 */
@RunWith(SpringJUnit4ClassRunner.class)
public abstract class AbstractSpringTest extends Assert {

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	@Autowired
	private ApplicationContext applicationContext;

	protected ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	protected NamespaceProvider getNamespaceProvider() {
		return new TeldaVelNamespaceProvider();
	}

	protected DatabaseClientProvider getClientProvider() {
		return applicationContext.getBean(DatabaseClientProvider.class);
	}

	protected XccTemplate getXccTemplate() {
		return applicationContext.getBean(XccTemplate.class);
	}

	protected <T extends BaseTestHelper> T newHelper(Class<T> type) {
		BaseTestHelper helper = new BaseTestHelper();
		helper.initialize(getNamespaceProvider(), getClientProvider(), getXccTemplate());
		return helper.newHelper(type);
	}

	protected <T extends ResourceManagerSupport> T newResource(Class<T> type) {
		return newHelper(BaseTestHelper.class).newResource(type);
	}

	/**
	 * Reads a resource relative to the test class, then replaces each token with the value after it.
	 */
	protected String readTestClassResource(String path, String... tokensAndValues) {
		try (InputStream in = getClass().getResourceAsStream(path)) {
			assertNotNull("No resource " + path + " beside " + getClass().getName(), in);
			return replaceTokensWithValues(StreamUtils.copyToString(in, StandardCharsets.UTF_8), tokensAndValues);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	protected String replaceTokensWithValues(String text, String... tokensAndValues) {
		for (int i = 0; i < tokensAndValues.length; i += 2) {
			text = text.replace(tokensAndValues[i], tokensAndValues[i + 1]);
		}
		return text;
	}

	/**
	 * White space between elements is ignored, and so are namespace prefixes.
	 */
	protected void assertFragmentIsIdentical(Fragment fragment, String expectedXml) {
		Diff diff = DiffBuilder.compare(expectedXml).withTest(fragment.getXml()).ignoreWhitespace().checkForSimilar().build();
		assertFalse(diff.toString() + "\n" + fragment.getXml(), diff.hasDifferences());
	}

	protected String format(String format, Object... args) {
		return String.format(format, args);
	}
}
