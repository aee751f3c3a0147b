package cn.newmoneyfun.traffic.client;

import cn.newmoneyfun.traffic.common.PsMap;
import cn.newmoneyfun.traffic.common.RequestModel;

import com.alibaba.fastjson.JSON;

/**
 * Stand-in for the maker's traffic library (not served). The real one seals requests and opens
 * answers with the key it is given; this one does no cryptography and leaves the key unused:
 * requests carry their JSON as it is and answers are read as plain JSON
 * ({"head":{"code":0,"message":".."},"body":".."}).
 */
public class NetTrafficClient4Android {
    public static RequestModel buildByDES(String apiId, String json, String key, PsMap psMap) {
        return new RequestModel(new RequestModel.Head(apiId, System.currentTimeMillis()), json);
    }

    public static ResponseModelClient analyseResponse(long ts, String response, String key) {
        return JSON.parseObject(response, ResponseModelClient.class);
    }
}
