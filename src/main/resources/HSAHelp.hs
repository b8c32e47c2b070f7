<?xml version="1.0" encoding="ISO-8859-1" ?>
<!DOCTYPE helpset PUBLIC "-//Sun Microsystems Inc.//DTD JavaHelp HelpSet Version 2.0//EN"
  "http://java.sun.com/products/javahelp/helpset_2_0.dtd">
<!-- JavaHelp help set of the HSA client; the home id HelpAnchor opens the first page. -->
<helpset version="2.0">
  <title>HSA User Interface Help</title>
  <maps>
    <homeID>HelpAnchor</homeID>
    <mapref location="help/HSAHelpMap.jhm"/>
  </maps>
  <view>
    <name>TOC</name>
    <label>Contents</label>
    <type>javax.help.TOCView</type>
    <data>help/HSAHelpTOC.xml</data>
  </view>
</helpset>
