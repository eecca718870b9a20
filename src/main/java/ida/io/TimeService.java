/*
 * Gets the current time from a fixed pool of public NTP servers and falls back to the local clock.
 * getServerTime queries all servers in parallel, one thread each, and takes the first task that
 * completes within four seconds. getServerDate and getServerCalendar wrap that millisecond value.
 * Each query runs in a TimeTask, which checks for interruption between its steps, so the pool
 * shutdown makes unfinished queries return null at their next check.
 */
package ida.io;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;
import org.apache.commons.net.ntp.TimeStamp;
import org.apache.log4j.Logger;

public class TimeService {

	private static final Logger log = Logger.getLogger(TimeService.class);
	private static final String[] TIME_SERVERS = { "time-a-wwv.nist.gov",
			"time-a-b.nist.gov","time.nist.gov", "time-a-g.nist.gov",
			"time-b-g.nist.gov", "time-b-wwv.nist.gov",
			"time-b-b.nist.gov", "utcnist2.colorado.edu",
			"utcnist.colorado.edu"
	};
	public static Date getServerDate() {
		return new Date(getServerTime());
	}
	public static Calendar getServerCalendar() {
		Calendar now=Calendar.getInstance();
		long serverTime = getServerTime();
		now.setTimeInMillis(serverTime);
		log.info("ServerTime received:"+now);
		return now;
	}
	public static long getServerTime() {
		// One thread per server lets every query start at once; the pool is created for each call
		// and shut down in the finally block.
		ExecutorService executor = Executors.newFixedThreadPool(TIME_SERVERS.length);
		List<Callable<Long>> callables = Arrays.stream(TIME_SERVERS)
				.map(ts -> (Callable<Long>) () -> getTime(ts))
				.collect(Collectors.toList());
		try {
			// first completed result wins; it is null if that server could not be queried
			Long result = executor.invokeAny(callables, 4, TimeUnit.SECONDS);
			// A null winner comes from a server whose query failed, and it yields the local clock;
			// results from servers that finish later are not consulted.
			return result != null ? result : System.currentTimeMillis();
		} catch (InterruptedException | ExecutionException | TimeoutException e) {
			log.warn("time task for server pool threw an exception. Will return system time", e);
			return System.currentTimeMillis();
		} finally {
			log.info("Initiate shut down on TimeServer executor thread pool"); 
			// shutdownNow interrupts the threads that are still querying; their TimeTask sees the
			// flag at the next debugOrInterrupt call.
			executor.shutdownNow();
			log.info("TimeServer executor thread pool was shut down");
		}
	}
	/**
	 * Turns an IOException, such as an unresolvable host name from InetAddress.getByName, into
	 * null, so the callable never throws a checked exception.
	 */
	private static Long getTime(String serverName) {
		try {
			return new TimeTask(serverName).call();
		} catch (IOException e) {
			log.warn("time task for server " + serverName + " threw an exception", e);
			return null;
		}
	}

	private static class TimeTask implements Callable<Long> {

		private final String serverName;

		@Override
		public Long call() throws IOException {
			try {
				NTPUDPClient timeClient = new NTPUDPClient();
				debugOrInterrupt("connecting to time server " + serverName);
				InetAddress inetAddress = InetAddress.getByName(serverName);
				debugOrInterrupt("address resolved: " + inetAddress.toString());
				long begin = System.currentTimeMillis();
				TimeInfo timeInfo = timeClient.getTime(inetAddress);
				long took = System.currentTimeMillis() - begin;
				// Only the server's transmit timestamp is used; the measured round-trip time in
				// took is logged but not subtracted.
				TimeStamp time = timeInfo.getMessage().getTransmitTimeStamp();
				debugOrInterrupt("time returned from time server '" + serverName + "' in " + took + "ms: " + time.toUTCString());
				// TimeStamp.getTime converts the NTP timestamp to Java milliseconds since 1970.
				return time.getTime();
			} catch (InterruptedException e) {
				log.debug(e.getMessage());
				return null;
			}
		}

		/**
		 * Uses isInterrupted, which leaves the flag set, so each later check in the same task
		 * would also throw.
		 */
		private void debugOrInterrupt(String msg) throws InterruptedException {
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedException("time task gets stopped after '" + msg + "'");
			} else {
				log.debug(msg);
			}
		}

		/**
		 * Constructor
		 * @param serverName NTP server to connect to.
		 */
		public TimeTask(String serverName) {
			this.serverName = serverName;
		}
	}
}
