/*
 * Lets a holder redraw itself from stored data without fetching again.
 */
package net.galnorio.janetter.android.core;

/**
 * 保存済みの内容で表示し直せるもの
 */
public interface Refreshable {
	void refresh();
}
