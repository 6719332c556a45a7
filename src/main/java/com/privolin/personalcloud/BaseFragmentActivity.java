package com.privolin.personalcloud;

/**
 * Base of the support-v4 activities: BaseActivity's wait dialog and toast, under the name they use.
 */
public class BaseFragmentActivity extends BaseActivity
{
}
