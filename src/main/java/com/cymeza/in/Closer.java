package com.cymeza.in;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the streams handed to using() and closes them all in close(), the last one first, so a
 * writer is flushed before the stream under it is closed.
 */
public class Closer implements Closeable {

	private final List<Closeable> resources = new ArrayList<Closeable>();

	public <T extends Closeable> T using(T resource) {
		resources.add(resource);
		return resource;
	}

	@Override
	public void close() throws IOException {
		IOException first = null;
		for (int i = resources.size() - 1; i >= 0; i--) {
			try {
				resources.get(i).close();
			} catch (IOException e) {
				if (first == null) {
					first = e;
				}
			}
		}
		resources.clear();
		if (first != null) {
			throw first;
		}
	}
}
