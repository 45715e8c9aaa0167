/*
 * Parses a reply whose data is a JSON object keyed by company title, with each value a JSON array
 * of GameIndexDetailBean entries. setData keeps the raw string and hands the parsed object to
 * setJsonObject, which builds one OddsCompanyTitleBean per key into company. If the raw string is
 * not a JSON object, the parse error is swallowed and company keeps whatever it held before.
 */
package com.ixnelin.moment.entity;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OddsCompanyDetailsData extends BaseResData {

    private String data;
    private List<OddsCompanyTitleBean> company;

    public List<OddsCompanyTitleBean> getCompany() {
        return company;
    }

    public String getData() {
        return data;
    }

    public void setCompany(List<OddsCompanyTitleBean> company) {
        this.company = company;
    }

    /**
     * The raw string is stored even when parsing fails, so getData can return text that did not
     * produce a company list.
     */
    public void setData(String data) {
        this.data = data;
        try {
            JSONObject jsonObject = new JSONObject(data);
            setJsonObject(jsonObject);
        } catch (JSONException e) {

        }
    }

    /**
     * The list is replaced only when the object has at least one key. For "{}", company keeps its
     * previous value, which is null on a fresh instance. Each key becomes a title, and its value
     * string is parsed by fastjson into that title's detail list.
     */
    public void setJsonObject(JSONObject jsonObject) {
        Iterator<String> it = jsonObject.keys();
        if (it.hasNext()) {
            company = new ArrayList<>();
        }
        while (it.hasNext()) {
            String key = it.next();
            try {
                OddsCompanyTitleBean titleBean = new OddsCompanyTitleBean();
                titleBean.setTitle(key);
                String value = jsonObject.getString(key);
                List<GameIndexDetailBean> detailBeans = JSON.parseArray(value, GameIndexDetailBean.class);
                titleBean.setData(detailBeans);
                company.add(titleBean);
            } catch (JSONException e) {

            }
        }
    }

    /**
     * Pairs one key of the data object with the detail list parsed from its value.
     */
    public static class OddsCompanyTitleBean {
        private String title;
        private List<GameIndexDetailBean> data;

        public List<GameIndexDetailBean> getData() {
            return data;
        }

        public String getTitle() {
            return title;
        }

        public void setData(List<GameIndexDetailBean> data) {
            this.data = data;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
