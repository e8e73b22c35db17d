<#-- 搜索页：无关键字时列出业务与统计，有关键字时列出结果、分面、拼写检查与相关搜索 -->
<#function link name value>
    <#local s = "index.do?keyword=" + keyword?url("UTF-8")>
    <#list ["bid", "cid", "mt", "date", "sort", "size", "index"] as n>
        <#local v = (n == name)?string(value, RequestParameters[n]!"")>
        <#if v?has_content && (name == "index" || n != "index")><#local s = s + "&" + n + "=" + v?url("UTF-8")></#if>
    </#list>
    <#return s>
</#function>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>搜索<#if keyword??> - ${keyword?html}</#if></title></head>
<body>
<form action="index.do" method="get">
    <input name="keyword" value="${(keyword!"")?html}" size="40"> <button type="submit">搜索</button>
</form>
<#if !page??>
    <#if isAdmin!false><p><a href="console.do">控制台</a></p></#if>
    <p>索引 ${stat.index}：文本 ${stat.text}，文件 ${stat.file}，文档 ${stat.doc}，图片 ${stat.img}；业务 ${stat.biz}，分类 ${stat.cat}；搜索 ${stat.search} 次</p>
    <ul>
    <#list bizs as biz>
        <li><a href="index.do?keyword=*&amp;bid=${biz.id?url("UTF-8")}">${biz.name!biz.id}</a></li>
    </#list>
    </ul>
<#else>
    <p>找到约 ${page.totalCount} 条结果，用时 ${page.qTime} 毫秒</p>
    <#list ["bid", "cid", "mt", "date", "sort"] as group>
        <#if page.facets?? && page.facets[group]??>
        <p class="facet-${group}">
            <#list page.facets[group] as f>
            <a href="${link(group, f.code!"")?html}">${f.name}<#if group == "bid" || group == "cid" || group == "mt"> (${f.count})</#if></a>
            </#list>
        </p>
        </#if>
    </#list>
    <#if page.scs?has_content>
        <p>您是不是要找：<#list page.scs as s><a href="index.do?keyword=${s?url("UTF-8")}">${s?html}</a> </#list></p>
    </#if>
    <#list page.items![] as item>
    <div class="item">
        <h3><img src="${item.icon!"file/index.gif"}" alt=""> <a href="${item.url!"#"}">${item.title!""}</a></h3>
        <p>${item.body!""}</p>
        <p>${item.businessName!""} ${item.categoryName!""} ${(item.date?string("yyyy-MM-dd HH:mm"))!""}</p>
    </div>
    </#list>
    <#if page.mlts?has_content>
        <p>相关搜索：<#list page.mlts as s><a href="index.do?keyword=${s?url("UTF-8")}">${s?html}</a> </#list></p>
    </#if>
    <#assign pages = ((page.totalCount + page.size - 1) / page.size)?floor>
    <#if pages gt 1>
        <p><#list 1..pages as n><#if n gt 10><#break></#if><#if n == (page.start / page.size + 1)>${n}<#else><a href="${link("index", n?c)?html}">${n}</a></#if> </#list></p>
    </#if>
</#if>
</body>
</html>
