package net.galnorio.janetter.android.core.activity;

/**
 * ようこそ画面の基底クラス。アカウント認証の流れは AccountAuthActivity と同じ
 */
public abstract class BaseTitledActivity extends AccountAuthActivity {
}
