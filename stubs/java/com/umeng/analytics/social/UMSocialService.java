// Stand-in for Umeng's UMSocialService: only declared as a field type, never used.
package com.umeng.analytics.social;

public interface UMSocialService {
}
