package com.britenor.ods;

import com.britenor.mach.util.MachRuntimeException;

import org.asam.ods.AoException;
import org.asam.ods.AoFactory;
import org.asam.ods.AoSession;

/**
 * The session to an ASAM ODS server, kept in the general storage as "ods_connection": opened
 * when an API call starts and closed when it ends.
 */
public class ODSInputConnection
{
	private final AoFactory factory ;
	private final String authentication ;
	private AoSession session ;

	public ODSInputConnection(AoFactory factory, String authentication)
	{
		this.factory = factory ;
		this.authentication = authentication ;
	}

	/** the open session, opened first if there is none */
	public synchronized AoSession getConnection()
	{
		if (session == null)
		{
			try
			{
				session = factory.newSession(authentication) ;
			}
			catch (AoException e)
			{
				throw new MachRuntimeException(e.reason, e) ;
			}
		}
		return session ;
	}

	/** closes the session, if one is open */
	public synchronized void releaseConnection()
	{
		if (session == null) return ;
		try
		{
			session.close() ;
		}
		catch (AoException e)
		{
			throw new MachRuntimeException(e.reason, e) ;
		}
		finally
		{
			session = null ;
		}
	}
}
