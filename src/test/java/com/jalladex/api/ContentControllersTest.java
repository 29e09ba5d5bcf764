package com.jalladex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.jalladex.api.datastructure.EventsInfoSimple;
import com.jalladex.api.datastructure.ExpertsInfoDetail;
import com.jalladex.api.datastructure.NewsInfoDetail;
import com.jalladex.api.datastructure.NewsInfoSimple;
import com.jalladex.api.datastructure.OrderInfo;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** news, events, experts, fineart, health, groupons and orders. */
public class ContentControllersTest extends ApiTestBase {
	@Before
	public void logIn() {
		login("demo", "demo1234");
	}

	@Test
	public void newsPagesFromZeroAndDetailCountsReads() {
		// Page 0 and page 1 of size 2 do not overlap, and page 3 is past the end.
		List<NewsInfoSimple> first = NewsController.getList("", "", "0", "2", "", "");
		List<NewsInfoSimple> second = NewsController.getList("", "", "1", "2", "", "");
		assertEquals(2, first.size());
		assertEquals(2, second.size());
		assertNotEquals(first.get(0).id, second.get(0).id);
		assertTrue(NewsController.getList("", "", "3", "2", "", "").isEmpty());
		assertEquals(1, NewsController.getList("", "維護", "0", "20", "", "").size());
		assertEquals(2, NewsController.getList("2", "", "0", "20", "", "").size());

		NewsInfoDetail news = NewsController.getInfo(first.get(0).id);
		assertEquals("1", news.code);
		// Each detail fetch adds one to the read count, so the second fetch reads one more than
		// the first.
		assertEquals(Integer.parseInt(news.read) + 1, Integer.parseInt(NewsController.getInfo(first.get(0).id).read));
	}

	@Test
	public void eventsFilterByCategoryAreaAndKeyword() {
		List<EventsInfoSimple> sport = EventsController.getList("category", "運動", "台北", "0", "20");
		assertEquals(2, sport.size());
		// Every result of the category filter carries that category as its kind.
		for (EventsInfoSimple e : sport) assertEquals("運動", e.kind);
		assertEquals(1, EventsController.getList("keyword", "音樂", "", "0", "20").size());
		assertEquals("1", EventsController.getInfo(sport.get(0).id).code);
		assertTrue(EventsController.getInfo(sport.get(0).id).url.startsWith("http://localhost:8086/pages/"));
	}

	@Test
	public void articlesFilterByTagAndLinkTheirNeighbours() {
		assertEquals(2, ExpertsController.getList("1", "", "0", "20", "", "").size());
		assertEquals(2, InnoluxController.getExpertList("1", "", "0", "20", "", "").size());
		ExpertsInfoDetail expert = ExpertsController.getInfo("2");
		// Neighbour links are the ids on either side of the requested one; an unknown id gives
		// code "-1" rather than an exception.
		assertEquals("1", expert.prev_id);
		assertEquals("3", expert.next_id);
		assertEquals("-1", ExpertsController.getInfo("99").code);
		assertEquals(3, FineartController.getList("", "", "0", "20", "", "").size());
		assertEquals("陶藝體驗課", FineartController.getInfo("3").title);
		assertEquals(1, HealthController.getList("", "健檢", "0", "20", "", "").size());
		// The health detail carries an order form with two columns.
		assertEquals(2, HealthController.getInfo("3").order_info.columns.size());
	}

	@Test
	public void grouponOrderIsCheckedAndRecorded() {
		assertEquals(3, GrouponsController.getList("", "", "0", "20", LAT, LON, "", "").size());
		OrderInfo form = GrouponsController.getInfo("2").order_info;
		assertEquals("0", form.status);
		assertEquals(Arrays.asList("text", "textarea", "select"), Arrays.asList(form.columns.get(0).type, form.columns.get(1).type, form.columns.get(2).type));

		List<String> keys = Arrays.asList("name", "memo", "amount");
		// Blank name and memo are refused with code -1, and the form status stays unchanged.
		OrdersController.setOrder(form.id, keys, Arrays.asList("", "", "1"));
		assertEquals(-1, OrdersController.code);
		// On success setOrder returns a non-empty reply, and afterwards only groupon 2's form
		// shows status "1".
		assertTrue(OrdersController.setOrder(form.id, keys, Arrays.asList("王小明", "不要太甜", "2")).length() > 0);
		assertEquals(1, OrdersController.code);
		assertEquals("1", GrouponsController.getInfo("2").order_info.status);
		assertEquals("0", GrouponsController.getInfo("1").order_info.status);

		// an order whose reply never comes is no order
		OrdersController.mContext = offline();
		// offline() keeps every resource except the server address, so the request cannot connect
		// and code drops to -1.
		OrdersController.setOrder(form.id, keys, Arrays.asList("王小明", "不要太甜", "2"));
		assertEquals(-1, OrdersController.code);
	}
}
