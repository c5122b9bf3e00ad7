/*
 * Declares conversion of Test entities to TestDto, one at a time or as a list.
 */
package jp.ralnovio.sinaburocast.dxo;

import java.util.List;

import jp.ralnovio.sinaburocast.dto.TestDto;
import jp.ralnovio.sinaburocast.entity.Test;

/**確認用ダミーDXO
 *
 */
public interface TestDxo {
	
	public TestDto convert(Test testEntity);
	
	/**
	 * Returns nothing, so results go into the list the caller passes in.
	 */
	public void convert(List<Test> listOfTestEntity, List<TestDto> listOfTestDto);
}
