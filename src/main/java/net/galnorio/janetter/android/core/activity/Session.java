package net.galnorio.janetter.android.core.activity;

/**
 * 画面が API クライアントに渡す、1 回の送信のセッション。今は何も保持しない
 */
public class Session
{
}
