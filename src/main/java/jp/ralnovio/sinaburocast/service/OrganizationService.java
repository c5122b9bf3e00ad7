/*
 * Manages organization records and their point donations. Organization keys come from a database
 * sequence. Paged listings are converted to DTOs and given each organization's donated point
 * total, read through pointDonationService. A tab-separated import replaces every organization and
 * every point donation with the rows of the import. A tab-separated export lists one line per
 * donation and appends each donating member's row from the member download content, which is
 * matched in by a placeholder carrying the member ID.
 */
package jp.ralnovio.sinaburocast.service;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Resource;

import jp.ralnovio.sinaburocast.action.admin.member.MemberSearchAction;
import jp.ralnovio.sinaburocast.csv.OrganizationCsv;
import jp.ralnovio.sinaburocast.dto.OrganizationDto;
import jp.ralnovio.sinaburocast.dxo.OrganizationDxo;
import jp.ralnovio.sinaburocast.entity.AdminUser;
import jp.ralnovio.sinaburocast.entity.Organization;
import jp.ralnovio.sinaburocast.entity.PointDonation;
import jp.ralnovio.sinaburocast.form.admin.support.OrganizationSearchForm;

import org.apache.velocity.tools.generic.DateTool;
import org.seasar.extension.jdbc.AutoSelect;
import org.seasar.framework.beans.util.Beans;
import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;
import org.seasar.framework.util.StringUtil;

@Component(instance = InstanceType.SINGLETON)
public class OrganizationService extends AbstractService<Organization> {
	//--ｼｰｹﾝｽ採番文字列
	public static final String ID_SEQ_NAME = "organization_id_seq";

	/**
	 * This is used for point totals in findAllByPaging and for wiping donations in
	 * organizationShelfRegist, so it must be set before those run.
	 */
	public PointDonationService pointDonationService;
	
	/**
	 * memberService and enqueteService are used only by getOrganizationForCsv to fetch and format
	 * the rows of the donating members.
	 */
	public MemberService memberService;
	
	public EnqueteService enqueteService;
	
	@Resource
	public OrganizationDxo organizationDxo;

	/**
	 * 団体新規登録
	 * @param data		団体
	 * @param insId		登録者
	 * @return			更新件数
	 */
	public int insertOrganization(Organization data ,String insId) {
		//--ｼｰｹﾝｽ採番
		data.organizationId = getSeqNextVal(Integer.class, ID_SEQ_NAME);
		//--insert実行
		int effectRow = super.insert(data,insId);
		return effectRow;
	}

	/**
	 * 団体検索(IDがparamIdと一致)
	 * @param organizationId
	 * @return Organization 団体
	 */
	public Organization findById(Integer organizationId) {
		Organization organization = select().id(organizationId).getSingleResult();
		return organization;
	}

	/**
	 * 団体全件取得(ID順)
	 * @return List(団体)
	 */
	public List<Organization> findAllOrderById() {
		List<Organization> list = select()
				.orderBy("organizationId asc")
				.getResultList();
		return list;
	}

	/**
	 * 団体全件取得(団体番号順)
	 * @return List(団体)
	 */
	public List<Organization> findAllOrderByNo() {
		List<Organization> list = select()
				.orderBy("organizationNo asc")
				.getResultList();
		return list;
	}

	/**
	 * 団体検索(全件表示、ページング)
	 * @param organizationSearchForm 団体検索Form
	 * @return ArrayList(団体)
	 */
	public ArrayList<OrganizationDto> findAllByPaging(OrganizationSearchForm organizationSearchForm) {

		//--ﾍﾟｰｼﾞﾝｸﾞ
		Long counter = select().getCount();
		// The total row count is stored into the form first, because getOffSet and getLimit on the
		// next lines read the paging state it sets.
		organizationSearchForm.setPaging(null, organizationSearchForm.pageNo, counter);
		List<Organization> organizationList = select()
				.orderBy("organizationId asc")
				.offset(organizationSearchForm.getOffSet(""))
				.limit(organizationSearchForm.getLimit("")).getResultList();

		ArrayList<OrganizationDto> organizationDtoList = (ArrayList<OrganizationDto>) organizationDxo.convert(organizationList);
		for (OrganizationDto organization : organizationDtoList) {
			// A null sum means the organization has no donations, and it is shown as 0 points.
			Integer pointSum = pointDonationService.findPointSumByOrganizationId(organization.organizationId);
			if (pointSum == null) {
				organization.pointSum = 0;
			} else {
				organization.pointSum = pointSum;
			}
		}

		return organizationDtoList;
	}

	/**
	 * 団体tsv取込
	 * @param organizationList		団体
	 * @param adminUserInfo			ユーザー
	 */
	public int organizationShelfRegist(List<OrganizationCsv> organizationList , AdminUser adminUserInfo){
		
		//全件取得
		List<Organization> organizationAllList = findAllOrderById();
		//削除
		for (Organization organization : organizationAllList) {
			// Every existing organization is deleted first, and then every point donation, so the
			// import fully replaces both tables. An empty import list leaves them empty and
			// returns 0.
			delete(organization);
		}
		//ポイント寄付削除
		List<PointDonation> donationList = pointDonationService.findAll();
		for (PointDonation donation : donationList) {
			pointDonationService.delete(donation);
			
		}
		
		int totalCount = 0;
		for (int i = 0; i < organizationList.size(); i++) {
			OrganizationCsv organizationCsv = organizationList.get(i);
			// Rows marked "NG" are skipped. All other rows, including those with a null flag, have
			// their same-named properties copied onto a new Organization and are inserted.
			if (!StringUtil.equals("NG",organizationCsv.okNg)) {
				Organization organization = Beans.createAndCopy(Organization.class, organizationCsv).execute();
				// The return value is the sum of the rows affected by each insert.
				totalCount += insertOrganization(organization, adminUserInfo.loginId);
			}
		}
		return totalCount;
	}

	public List<Organization> getFindAllAndDonation() {
		// A left outer join keeps organizations that have no donations. Ordering by organizationNo
		// and then insId groups the rows of each organization.
		List<Organization> list = select()
			.leftOuterJoin("pointDonationList")
			.orderBy("organizationNo asc,insId asc")			
			.getResultList(); 
		return list;
	}

	public String getOrganizationForCsv(OrganizationSearchForm organizationSearchForm, MemberSearchAction memberSearchAction) throws UnsupportedEncodingException, Exception {
		
		StringBuilder headerSb = new StringBuilder();
		StringBuilder dataSb = new StringBuilder();
		
		List<Organization> list = getFindAllAndDonation();

		// With no organizations the result is an empty string, with no header line.
		if (list.isEmpty()) {
			return "";
		}
		ArrayList<Integer> memberIdList = new ArrayList<Integer>();
		DateTool dateTool = new DateTool();
		for (int i = 0; i < list.size(); i++) {

			Organization data = list.get(i);
			//ヘッダー
			if (i == 0) {
				headerSb.append("日時" + "\t");
				headerSb.append("団体番号" + "\t");
				headerSb.append("団体名" + "\t");
				headerSb.append("付与ポイント数" + "\t");
				// The {{{0}}} placeholder is later replaced by the header line of the member
				// download, so the member column titles follow the four donation columns.
				headerSb.append("{{{0}}}");
			} 

			Integer organizationNo	= data.organizationNo;
			String organizationName	= data.organizationName;
			// Each donation produces one line: date, organization number, organization name,
			// points, then a {{{memberId}}} placeholder. For example, member 42 ends the line with
			// {{{42}}}. Organizations without donations produce no line.
			for (int j = 0; data.pointDonationList != null &&j < data.pointDonationList.size(); j++) {
				PointDonation pointDonation = data.pointDonationList.get(j);
				String pointInsertDate = dateTool.format("yyyy/MM/dd HH:mm:ss" , pointDonation.insertDate);
				Integer pointPointNum = pointDonation.pointNum;
				Integer pointMemberId = pointDonation.memberId;
				dataSb.append(pointInsertDate + "\t");
				dataSb.append(organizationNo+ "\t");
				dataSb.append(organizationName+ "\t");
				dataSb.append(pointPointNum + "\t");
				dataSb.append("{{{" + pointMemberId + "}}}"+"\r\n");
				// Each member ID is collected once, so a member who donated several times is
				// fetched only once.
				if(!memberIdList.contains(pointMemberId)){
					memberIdList.add(pointMemberId);
				}
			}
		}
		
		String member = enqueteService.getMemberDownloadContents(memberService.getMemberList(memberIdList), false,true);
		// Double quotes are stripped so that the first field of each member line is the bare ID
		// that matches the placeholders.
		member = member.replace("\"","");
		String[] lines = member.split("\r\n");
		member = null;
		TreeMap<String, String> lineMap = new TreeMap<String, String>();
		for (int i = 1;i<lines.length;i++) {	
			String[] l = lines[i].split("\t");
			// Each member line is keyed by its first tab field. A placeholder is filled only when
			// that field equals the donation's memberId; otherwise the {{{id}}} text stays in the
			// output.
			lineMap.put(l[0], lines[i]);
		}
		
		headerSb.append("\r\n" + dataSb.toString());
		String result = headerSb.toString();
		result = result.replace("{{{0}}}",lines[0]);
		Iterator ite = lineMap.entrySet().iterator();
		while(ite.hasNext()){  
            Object o = ite.next();  
            Map.Entry ent = (Map.Entry)o;  
            // The replace applies to the whole text, so every donation line for the same member
            // gets that member's row.
            result = result.replace("{{{" + ent.getKey().toString() + "}}}", (String) ent.getValue());
     
        } 

		return result;
	}
	
}
