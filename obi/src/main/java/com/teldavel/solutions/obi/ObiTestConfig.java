/*
 * Spring test configuration, reading properties from gradle.properties in the working directory,
 * that adds a database client provider, a search service and a search options generator to the
 * beans of the inherited base test configuration.
 */
package com.teldavel.solutions.obi;

import com.teldavel.client.helper.DatabaseClientProvider;
import com.teldavel.solutions.obi.security.ApplicationLevelSecurityHttpClientConfigurator;
import com.teldavel.solutions.obi.security.SpringSecurityDatabaseClientProvider;
import com.teldavel.solutions.obi.service.SearchService;
import com.teldavel.test.spring.BasicTestConfig;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration
@PropertySource("file:gradle.properties")
public class ObiTestConfig extends BasicTestConfig {

	@Bean
	public DatabaseClientProvider databaseClientProvider() {
		// Called before the provider is constructed so the security configurator is already
		// registered with the database client factory.
		ApplicationLevelSecurityHttpClientConfigurator.addToDatabaseClientFactory();
		return new SpringSecurityDatabaseClientProvider();
	}

	@Bean
	public SearchService searchService() {
		return new SearchService();
	}

	@Bean
	public SearchOptionsGenerator searchOptionsGenerator() {
		return new SearchOptionsGenerator();
	}

}
