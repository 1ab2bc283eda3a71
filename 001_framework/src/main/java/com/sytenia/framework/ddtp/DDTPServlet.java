// Servlet that receives a POSTed DDTP, runs the named function of the named processor and answers a DDTP.
package com.sytenia.framework.ddtp;

import com.sytenia.framework.util.AppException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Protocol: the body of the POST is a Java-serialized DDTP whose class name is a
 * DBServletProcessor subclass and whose function name is one of its public functions. The answer
 * is a serialized DDTP with the stored fields and the return value under "vtReturn" (a Vector) or
 * "strReturn" (anything else), or with "strError" (the AppException's reason) and "strErrorInfo".
 */
public class DDTPServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	@Override
	protected void doPost(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws IOException {
		DDTP response;
		try {
			DDTP request = (DDTP) new ObjectInputStream(httpRequest.getInputStream()).readObject();
			DBServletProcessor processor = Class.forName(request.getClassName()).asSubclass(DBServletProcessor.class)
					.getDeclaredConstructor().newInstance();
			processor.request = request;
			processor.server = new ServerContext(httpRequest);
			processor.loadParameter();
			Object objReturn = processor.process(request.getFunctionName());
			processor.storeParameter();

			response = processor.response;
			if (objReturn instanceof Vector)
				response.setVector("vtReturn", (Vector) objReturn);
			else if (objReturn != null)
				response.setString("strReturn", objReturn.toString());
		} catch (Exception e) {
			AppException ex = (e instanceof AppException) ? (AppException) e : new AppException(e, "DDTPServlet");
			if (!(e instanceof AppException))
				e.printStackTrace();
			response = new DDTP();
			response.setString("strError", ex.getReason());
			response.setString("strErrorInfo", ex.getInfo());
		}

		httpResponse.setContentType("application/octet-stream");
		ObjectOutputStream out = new ObjectOutputStream(httpResponse.getOutputStream());
		out.writeObject(response);
		out.flush();
	}
}
