package com.ixtalor.sdk.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.math.RoundingMode;

public class CoreUtilTest {

    @Test
    public void idCardNeedsEighteenCharactersAValidBirthdayAndTheCheckCode() {
        assertTrue(TextHelper.isIdCard("11010519491231002X"));
        assertTrue(TextHelper.isIdCard("11010519491231002x"));
        assertTrue(TextHelper.isIdCard("110105200001010016"));
        // 校验码错误
        assertFalse(TextHelper.isIdCard("110105194912310021"));
        // 出生日期不存在（2月30日）、15位旧号码、含字母
        assertFalse(TextHelper.isIdCard("110105200002300015"));
        assertFalse(TextHelper.isIdCard("110105491231002"));
        assertFalse(TextHelper.isIdCard("1101051949123100AX"));
        assertFalse(TextHelper.isIdCard(null));
    }

    @Test
    public void pagingRestartsExceptOnLoadMore() {
        PagingHelper paging = PagingHelper.create();
        assertEquals(1, paging.getCurrentPage(ViewRefreshState.Default));
        assertEquals(2, paging.getCurrentPage(ViewRefreshState.LoadMore));
        assertEquals(3, paging.getCurrentPage(ViewRefreshState.LoadMore));
        assertEquals(1, paging.getCurrentPage(ViewRefreshState.Append));
        assertEquals(2, paging.getCurrentPage(ViewRefreshState.LoadMore));
        assertEquals(1, paging.getCurrentPage(ViewRefreshState.Refresh));
    }

    @Test
    public void amountsAreCutNotRounded() {
        assertEquals("12.34", BigDecimalHelper.formatAmount(BigDecimalHelper.format("12.349"), 2, RoundingMode.DOWN));
        assertEquals("1,234.50", BigDecimalHelper.formatAmount(BigDecimalHelper.format("1234.5"), 2, true, RoundingMode.DOWN));
        assertEquals("0.00", BigDecimalHelper.formatAmount(BigDecimalHelper.format("abc"), 2, RoundingMode.DOWN));
    }
}
