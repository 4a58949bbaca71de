public final class ReaderThread extends Thread {
	private final SocketClient owner;

	public ReaderThread(SocketClient client) {
		this.owner = client;
	}

	/**
	 * Reads frames of a 6-byte header and a body while the owner is the current client, then
	 * closes input, output and connection.
	 */
	public final void run() {
		try {
			int readCount = 0;
			byte[] header = null;
			SocketClient.setReadOffset(this.owner, 0);

			while (Engine.currentClient == owner && SocketClient.getInputStream(owner) != null) {
				// Reading header
				if (SocketClient.getBuffer(owner) == null) {
					header = new byte[6];
					int headerCount = 0;
					// read may return fewer bytes than asked, so it loops until the header is full
					// or the stream ends.
					while (headerCount < header.length && (readCount = SocketClient.getInputStream(owner).read(header, headerCount, header.length - headerCount)) > 0) {
						headerCount += readCount;
					}
					if (headerCount != header.length) {
						break; // Connection was closed
					}

					// Is this a keep-alive signal?
					if (header[0] == 0 && header[1] == 0 && header[2] == 0 && header[3] == 0 && header[4] == 0
							&& header[5] == 0) {
						SocketClient.setReadOffset(owner, 0);
						continue;
					}

					// Body length is stored little-endian and XOR-masked
					int lengthLow = header[4] & 0xFF;
					int lengthHigh = header[5] & 0xFF;
					// Example: bytes 4 and 5 of A9 and A5 give 0xA5A9 ^ 0xA5A5 = 12 body bytes.
					int expectedLength = (lengthLow + (lengthHigh << 8)) ^ 42405;
					SocketClient.setBuffer(owner, new byte[expectedLength]);
					SocketClient.setReadOffset(owner, 0);
				}

				// Reading body
				if (SocketClient.getReadOffset(owner) < SocketClient.getBuffer(owner).length) {
					do {
						// Read until the buffer is full
						if ((readCount = SocketClient.getInputStream(owner).read(SocketClient.getBuffer(owner), SocketClient.getReadOffset(owner), SocketClient.getBuffer(owner).length - SocketClient.getReadOffset(owner))) == -1) {
							break; // Connection was closed
						}

						SocketClient.addReadOffset(owner, readCount);
					} while (SocketClient.getReadOffset(owner) < SocketClient.getBuffer(owner).length);
				}

				if (SocketClient.getReadOffset(owner) >= SocketClient.getBuffer(owner).length) {
					// The low length byte is also passed to decodePacket.
					Engine.decodePacket(SocketClient.getBuffer(owner), header[4]);
					SocketClient.handlePacket(owner, SocketClient.getBuffer(owner));

					// Add to waiting responses
					byte[] responseHeader = new byte[4];
					System.arraycopy(header, 0, responseHeader, 0, responseHeader.length);
					Engine.receivedHeaders.addElement(responseHeader);
					SocketClient.idleTicks = 0;
					
					SocketClient.notifyReceived(Engine.receiveHandler);
				}

				// Cleared each pass so the next pass starts with a fresh header.
				SocketClient.setBuffer(owner, null);
				sleep(10);
			}

			// Clean up
			if (SocketClient.getInputStream(owner) != null) {
				SocketClient.getInputStream(owner).close();
				SocketClient.setInputStream(owner, null);
			}

			if (SocketClient.getOutputStream(owner) != null) {
				SocketClient.getOutputStream(owner).close();
				SocketClient.setOutputStream(owner, null);
			}

			if (SocketClient.getConnection(owner) != null) {
				SocketClient.getConnection(owner).close();
				SocketClient.setConnection(owner, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// After an exception the clean-up above is skipped and the error goes to onError.
			SocketClient.onError(owner, e);
		}
	}
}
