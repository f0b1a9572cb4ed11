/*
 * Loads the area data and checks the lookups: provinces, cities by province code, areas by city
 * code, and a full space-joined name from an area code. Codes that cannot be resolved give null.
 */
package com.dalsalix.funny.business.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalsalix.funny.business.atom.AreaItem;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NationAreaApiTest
{
	@Test
	public void areasAreReadIntoProvincesCitiesAndAreasAndNamedByCode()
	{
		NationAreaApi api = new NationAreaApi(RuntimeEnvironment.getApplication());
		api.initAreaData();

		List<AreaItem> listProvinces = api.getProvinces();
		assertEquals(2, listProvinces.size());
		assertEquals("广东省", listProvinces.get(1).mName);
		List<AreaItem> listCities = api.getCitysByProvinceId(440000);
		assertEquals(2, listCities.size());
		assertEquals(440300, listCities.get(1).mNo);
		assertEquals(2, api.getAreasByCityId(440100).size());
		assertEquals("广东省 广州市 荔湾区", api.getAreaNameByAreaNo(440103));
		assertEquals("北京市 市辖区 西城区", api.getAreaNameByAreaNo(110102));

		// 440199 fails even though its city 440100 has areas, and 450103 fails because province
		// 450000 has no cities at all.
		assertNull(api.getAreaNameByAreaNo(440199));
		assertNull(api.getAreaNameByAreaNo(450103));
		assertNull(api.getCitysByProvinceId(450000));
	}
}
