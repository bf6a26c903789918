package stubs.gitserver;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.errors.RepositoryNotFoundException;
import org.eclipse.jgit.http.server.GitServlet;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.transport.ReceivePack;

/**
 * Stand-in for the lab's git server, which cannot be had here: it serves the bare repositories under a root folder over smart HTTP at
 * {@code /git/<org>/<name>.git}, accepts pushes, and creates a repository on {@code POST /api/v1/org/<org>/repos} with a JSON body
 * naming it (201, or 422 when it exists). No authentication: every user is accepted.
 */
public class GitServerStub implements AutoCloseable
{
	private static final Pattern CREATE_PATH = Pattern.compile("/org/([^/]+)/repos");

	private static final Pattern NAME = Pattern.compile("\"name\"\\s*:\\s*\"([^\"]+)\"");

	private final File root;

	private final Server server;

	/**
	 * @param root
	 *            the folder of the repositories
	 * @param port
	 *            the port on 127.0.0.1; 0 takes a free one
	 */
	public GitServerStub(File root, int port)
	{
		this.root = root;
		this.server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		connector.setPort(port);
		server.addConnector(connector);

		GitServlet git = new GitServlet();
		git.setRepositoryResolver((request, name) -> open(name));
		git.setReceivePackFactory((request, repository) -> new ReceivePack(repository));
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(new ServletHolder(git), "/git/*");
		context.addServlet(new ServletHolder(new HttpServlet()
		{
			private static final long serialVersionUID = 1L;

			@Override
			protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException
			{
				response.setStatus(create(request.getPathInfo(), new String(request.getInputStream().readAllBytes(), "UTF-8")));
			}
		}), "/api/v1/*");
		server.setHandler(context);
	}

	private Repository open(String name) throws RepositoryNotFoundException
	{
		File directory = new File(root, name);
		try
		{
			if (directory.getCanonicalPath().startsWith(root.getCanonicalPath()) && new File(directory, "objects").isDirectory())
			{
				return new FileRepositoryBuilder().setGitDir(directory).setBare().build();
			}
		} catch (IOException e)
		{
			throw new RepositoryNotFoundException(name, e);
		}
		throw new RepositoryNotFoundException(name);
	}

	/**
	 * @return the HTTP status: 201 created, 422 existing, 400 for a request that names no repository
	 */
	private int create(String path, String body) throws IOException
	{
		Matcher org = CREATE_PATH.matcher(path == null ? "" : path);
		Matcher name = NAME.matcher(body);
		if (!org.matches() || !name.find() || name.group(1).contains("/") || name.group(1).startsWith("."))
		{
			return HttpServletResponse.SC_BAD_REQUEST;
		}
		File directory = new File(new File(root, org.group(1)), name.group(1) + ".git");
		if (directory.exists())
		{
			return 422;
		}
		try
		{
			Git.init().setBare(true).setDirectory(directory).call().close();
		} catch (GitAPIException e)
		{
			throw new IOException(e);
		}
		return HttpServletResponse.SC_CREATED;
	}

	public GitServerStub start() throws Exception
	{
		server.start();
		return this;
	}

	/**
	 * @return the server's address, such as http://127.0.0.1:8080
	 */
	public String getUrl()
	{
		return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@Override
	public void close() throws Exception
	{
		server.stop();
	}

	/**
	 * Serves the folder of the first argument on the port of the second (8080 when absent) until stopped.
	 */
	public static void main(String[] args) throws Exception
	{
		GitServerStub stub = new GitServerStub(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080).start();
		System.out.println("Git server stand-in at " + stub.getUrl() + "/git/ and " + stub.getUrl() + "/api/v1/");
		stub.server.join();
	}
}
