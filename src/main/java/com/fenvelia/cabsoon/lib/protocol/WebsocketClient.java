/*
 * Keeps one wasync websocket per instance. subscribe opens it on a worker thread with the secret
 * header, forwards each received message as text to the callback, and schedules a "." keep-alive
 * every 20 seconds. A volatile flag shared by the socket handlers and the scheduler gates the
 * keep-alives: it turns true when a message arrives and false on close or error. unsubscrie closes
 * the socket and ends both thread pools for good.
 */
package com.fenvelia.cabsoon.lib.protocol;

import android.util.Log;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.atmosphere.wasync.Client;
import org.atmosphere.wasync.ClientFactory;
import org.atmosphere.wasync.Decoder;
import org.atmosphere.wasync.Encoder;
import org.atmosphere.wasync.Event;
import org.atmosphere.wasync.Function;
import org.atmosphere.wasync.Request;
import org.atmosphere.wasync.RequestBuilder;
import org.atmosphere.wasync.Socket;

public class WebsocketClient {

	public void subscribe(final String url, final String secretHeader, final WebsocketCallback callback) {
		// Returns before the connection is open. The setup and the keep-alive task below are
		// queued separately, and each call adds one more keep-alive task.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The encoder and decoder only wrap strings in StringReaders, so data in both
					// directions stays raw text.
					RequestBuilder request = client.newRequestBuilder().method(Request.METHOD.GET)
							.header("secret", secretHeader)
							.uri(url).encoder(new Encoder<String, Reader>() {

								@Override
								public Reader encode(String s) {
									return new StringReader(s);
								}

							}).decoder(new Decoder<String, Reader>() {

								@Override
								public Reader decode(Event type, String s) {
									return new StringReader(s);
								}

							}).transport(Request.TRANSPORT.WEBSOCKET);

					socket.on(new Function<Reader>() {

						@Override
						public void on(Reader r) {
							try {
								// The flag becomes true only when a message is received, not when
								// the socket opens, so keep-alives begin only after the server's
								// first message.
								isConnected= true;
								callback.onData(readFully(r));
							} catch (IOException e) {
								Log.e(TAG, "exception when read data", e);
							}
						}

					}).on(Event.CLOSE.name(), new Function<String>() {

						// A close event stops the keep-alives.
						@Override
						public void on(String t) {
							// This handler does not call onConnectionLost; only the IOException
							// handler and a failed open do.
							isConnected = false;
						}
					}).on(new Function<IOException>() {
						@Override
						public void on(IOException ioe) {
							// Any wasync IOException is reported as a lost connection.
							isConnected = false;
							Log.e(TAG, "exception from wasync", ioe);
							callback.onConnectionLost();
						}
					}).open(request.build()).fire(".");

				} catch (IOException e) {
					// Reached when opening the socket or the first fire throws; reported the same
					// way as a wasync IOException.
					isConnected = false;
					callback.onConnectionLost();
					Log.e(TAG, "exception when subscribe:" + e.getMessage(), e);
				}

			}
		});     
		
		// keep-alive: send a message every 20 seconds while connected
		scheduler.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				// Read without a lock; volatile makes a change made on a socket thread visible
				// here by the next tick.
				if(isConnected){
					try {
						socket.fire(".");
					} catch (IOException e) {
						// A failed send is only logged and the flag is left unchanged, so the next
						// tick tries again.
						Log.e(TAG, "exception when execute keep alive:" + e.getMessage(), e);
					}
				}				
			}			
		}, 20, 20, TimeUnit.SECONDS);
		
	}

	/**
	 * Closes the socket, stops keep-alives and ends the threads. The executors cannot restart, so a
	 * later subscribe on this instance throws RejectedExecutionException.
	 */
	public void unsubscrie() {
		socket.close();
		scheduler.shutdown();
		executor.shutdown();
	}

	/**
	 * The client and socket are created with the instance, so every subscribe call on it registers
	 * handlers on this same socket.
	 */
	private Client client = ClientFactory.getDefault().newClient();
	private Socket socket = client.create();
	/**
	 * Written by wasync handler threads and read by the scheduler thread, hence volatile.
	 */
	private volatile boolean isConnected = false;

	/**
	 * Runs only the subscribe setup; the scheduler below runs the keep-alives.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(4);
	private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);

	private static final String TAG = "WebsocketClient";

	/**
	 * Drains the reader in 8192-char chunks until read returns -1 or 0. For example, a 20,000-char
	 * message takes three reads: 8192, 8192 and 3616 chars.
	 */
	private static String readFully(Reader reader) throws IOException {
		char[] arr = new char[8 * 1024];
		StringBuffer buffer = new StringBuffer();
		int numCharsRead;

		while ((numCharsRead = reader.read(arr, 0, arr.length)) > 0) {
			buffer.append(arr, 0, numCharsRead);
		}

		return buffer.toString();
	}
}
