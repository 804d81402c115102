package com.pelsaro.and.liuliu;

/**
 * The base of the start, main and task screens; everything they use comes from BaseActivity.
 */
public class BaseExtActivity extends BaseActivity {
}
