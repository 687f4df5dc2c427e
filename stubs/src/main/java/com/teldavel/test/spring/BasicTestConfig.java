package com.teldavel.test.spring;

import com.rjrudin.teldavel.xcc.XccTemplate;
import com.teldavel.client.DatabaseClient;
import com.teldavel.client.helper.DatabaseClientConfig;
import com.teldavel.client.helper.DatabaseClientProvider;
import com.teldavel.client.io.BytesHandle;
import com.teldavel.client.io.StringHandle;
import com.teldavel.client.spring.DatabaseClientManager;
import com.teldavel.client.util.RequestParameters;
import com.teldavel.junit.spring.ModulesLoadedEvent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;

/**
 * Stand-in (stubs/) for the TeldaVel test framework's base configuration: connection beans from the
 * teldavel* properties, and, when the context starts, every file under teldavelModulesPath loaded into
 * the server at its path below that folder, followed by a ModulesLoadedEvent.
 */
@Configuration
public class BasicTestConfig implements ApplicationListener<ContextRefreshedEvent> {

	@Value("${teldavelHost}")
	private String host;

	@Value("${teldavelPort}")
	private int port;

	@Value("${teldavelUsername}")
	private String username;

	@Value("${teldavelPassword}")
	private String password;

	@Value("${teldavelModulesPath:}")
	private String modulesPath;

	@Bean
	public static PropertySourcesPlaceholderConfigurer propertySourcesPlaceholderConfigurer() {
		return new PropertySourcesPlaceholderConfigurer();
	}

	@Bean
	public DatabaseClientConfig databaseClientConfig() {
		return new DatabaseClientConfig(host, port, username, password);
	}

	@Bean
	public XccTemplate xccTemplate() {
		return new XccTemplate(newClient());
	}

	@Bean
	public DatabaseClientProvider databaseClientProvider() {
		DatabaseClient client = newClient();
		return () -> client;
	}

	private DatabaseClient newClient() {
		DatabaseClientManager manager = new DatabaseClientManager();
		manager.setConfig(databaseClientConfig());
		return manager.getObject();
	}

	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		Path root = new File(modulesPath).toPath();
		if (!Files.isDirectory(root)) {
			return;
		}
		Set<File> modules = new LinkedHashSet<>();
		DatabaseClient client = databaseClientProvider().getDatabaseClient();
		try (Stream<Path> paths = Files.walk(root)) {
			for (Path path : (Iterable<Path>) paths.filter(Files::isRegularFile).sorted()::iterator) {
				RequestParameters params = new RequestParameters();
				params.add("uri", "/" + root.relativize(path).toString().replace(File.separatorChar, '/'));
				client.send("PUT", "/documents", params, new BytesHandle(Files.readAllBytes(path)), new StringHandle());
				modules.add(path.toFile());
			}
		} catch (IOException e) {
			throw new RuntimeException("Unable to load modules from " + root + ": " + e.getMessage(), e);
		}
		event.getApplicationContext().publishEvent(new ModulesLoadedEvent(this, modules));
	}
}
